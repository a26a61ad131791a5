/*
 * Starts the PLC stand-ins on 127.0.0.1 for a run of the app (README, "PLC stand-ins"): Modbus TCP
 * (j2mod slave), S7, EtherNet/IP (Logix tags and PCCC) and OPC UA (Milo). Ports are settings:
 * -Dmodbus.port (1502), -Ds7.port (10102), -Deip.port (44818), -Dopcua.port (4840); OPC UA login
 * -Dopcua.user / -Dopcua.password (operator / operator). Runs until the process is stopped.
 */
package stubs;

import java.net.InetAddress;

import com.ghgande.j2mod.modbus.procimg.SimpleDigitalIn;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleInputRegister;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

public class StandIns {

    /** A Modbus TCP slave for unit 1 with 1000 coils, inputs, input registers and holding registers. */
    public static ModbusSlave startModbus(int port) throws Exception {
        SimpleProcessImage image = new SimpleProcessImage(1);
        for (int i = 0; i < 1000; i++) {
            image.addDigitalOut(new SimpleDigitalOut(false));
            image.addDigitalIn(new SimpleDigitalIn(false));
            image.addInputRegister(new SimpleInputRegister(0));
            image.addRegister(new SimpleRegister(0));
        }
        ModbusSlave slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), port, 5, false);
        slave.addProcessImage(1, image);
        slave.open();
        return slave;
    }

    public static void main(String[] args) throws Exception {
        startModbus(Integer.getInteger("modbus.port", 1502));
        new Thread(new S7StandIn(Integer.getInteger("s7.port", 10102)), "s7").start();
        new Thread(new EipStandIn(Integer.getInteger("eip.port", 44818)), "eip").start();
        new OpcUaStandIn(Integer.getInteger("opcua.port", 4840),
                System.getProperty("opcua.user", "operator"), System.getProperty("opcua.password", "operator")).start();
        System.out.println("PLC stand-ins running on 127.0.0.1 (Ctrl-C stops them)");
        Thread.currentThread().join();
    }
}
