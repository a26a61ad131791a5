/*
 * Stand-in for an OPC UA server (a PLC's), for runs and tests on 127.0.0.1, built on Eclipse Milo's
 * server SDK: endpoints None and Basic128Rsa15 / Basic256 / Basic256Sha256 (Sign, SignAndEncrypt) with a
 * self-signed RSA-2048 certificate, anonymous and username login (user and password are settings),
 * and a folder "PLC" of writable variables (ns=2;s=PLC.<Name>) of the types the client reads.
 */
package stubs;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.milo.opcua.sdk.core.AccessLevel;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.ManagedNamespaceWithLifecycle;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.sdk.server.identity.UsernameIdentityValidator;
import org.eclipse.milo.opcua.sdk.server.nodes.UaFolderNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.security.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.transport.TransportProfile;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;
import org.eclipse.milo.opcua.stack.core.types.enumerated.UserTokenType;
import org.eclipse.milo.opcua.stack.core.types.structured.UserTokenPolicy;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateBuilder;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;

import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.ushort;

public class OpcUaStandIn {

    static final String APPLICATION_URI = "urn:127.0.0.1:pridarix-stand-in";
    private final OpcUaServer server;

    public OpcUaStandIn(int port, String user, String password) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A new RSA key pair and self-signed certificate are made on each construction, so the
        // server's certificate differs from one run to the next.
        KeyPair keyPair = generator.generateKeyPair();
        X509Certificate certificate = new SelfSignedCertificateBuilder(keyPair)
                .setCommonName("pridarix stand-in").setOrganization("pridarix").setOrganizationalUnit("test")
                .setLocalityName("loopback").setStateName("loopback").setCountryCode("ZZ").setApplicationUri(APPLICATION_URI)
                .addDnsName("localhost").addIpAddress("127.0.0.1").build();
        // The PKI folder is a fresh temporary directory, so the trust list starts empty on every
        // run.
        File pki = Files.createTempDirectory("opcua-stand-in-pki").toFile();
        Set<EndpointConfiguration> endpoints = new LinkedHashSet<>();
        EndpointConfiguration.Builder base = EndpointConfiguration.newBuilder()
                .setBindAddress("127.0.0.1").setHostname("127.0.0.1").setBindPort(port).setPath("")
                .setTransportProfile(TransportProfile.TCP_UASC_UABINARY).setCertificate(certificate)
                .addTokenPolicies(new UserTokenPolicy("anonymous", UserTokenType.Anonymous, null, null, null),
                        // the password travels encrypted with this policy, also on secured channels
                        new UserTokenPolicy("username", UserTokenType.UserName, null, null,
                                SecurityPolicy.Basic256Sha256.getUri()));
        endpoints.add(base.copy().setSecurityPolicy(SecurityPolicy.None).setSecurityMode(MessageSecurityMode.None).build());
        for (SecurityPolicy policy : List.of(SecurityPolicy.Basic128Rsa15, SecurityPolicy.Basic256, SecurityPolicy.Basic256Sha256))
            for (MessageSecurityMode mode : List.of(MessageSecurityMode.Sign, MessageSecurityMode.SignAndEncrypt))
                endpoints.add(base.copy().setSecurityPolicy(policy).setSecurityMode(mode).build());
        OpcUaServerConfig config = OpcUaServerConfig.builder()
                .setApplicationUri(APPLICATION_URI).setProductUri("urn:pridarix:stand-in")
                .setApplicationName(LocalizedText.english("PLC stand-in"))
                .setEndpoints(endpoints)
                .setCertificateManager(new DefaultCertificateManager(keyPair, certificate))
                .setTrustListManager(new DefaultTrustListManager(pki))
                // a stand-in on loopback: every client certificate is accepted
                .setCertificateValidator(new org.eclipse.milo.opcua.stack.server.security.ServerCertificateValidator() {
                    @Override public void validateCertificateChain(List<X509Certificate> chain) { }
                    @Override public void validateCertificateChain(List<X509Certificate> chain, String uri) { }
                })
                .setIdentityValidator(new UsernameIdentityValidator(true,
                        challenge -> user.equals(challenge.getUsername()) && password.equals(challenge.getPassword())))
                .build();
        server = new OpcUaServer(config);
        new PlcNamespace(server).startup();
    }

    public void start() throws Exception { server.startup().get(); }

    public void stop() throws Exception { server.shutdown().get(); }

    /** Folder "PLC" under Objects with one writable variable per type the client reads and writes. */
    static class PlcNamespace extends ManagedNamespaceWithLifecycle {
        PlcNamespace(OpcUaServer server) {
            super(server, "urn:pridarix:stand-in:plc");
            getLifecycleManager().addStartupTask(this::addNodes);
        }

        private void addNodes() {
            UaFolderNode folder = new UaFolderNode(getNodeContext(), newNodeId("PLC"),
                    newQualifiedName("PLC"), LocalizedText.english("PLC"));
            getNodeManager().addNode(folder);
            folder.addReference(new Reference(folder.getNodeId(), Identifiers.Organizes,
                    Identifiers.ObjectsFolder.expanded(), false));
            // Each variable starts at the zero or empty value given here and lives only in its
            // node. A write just replaces that value, and a restart begins from these values
            // again.
            Object[][] variables = {{"Bool", Identifiers.Boolean, false}, {"Int16", Identifiers.Int16, (short) 0},
                    {"UInt16", Identifiers.UInt16, ushort(0)}, {"Int32", Identifiers.Int32, 0},
                    {"Float", Identifiers.Float, 0f}, {"Double", Identifiers.Double, 0d}, {"String", Identifiers.String, ""}};
            for (Object[] v : variables) {
                String name = (String) v[0];
                UaVariableNode node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
                        .setNodeId(newNodeId("PLC." + name)).setBrowseName(newQualifiedName(name))
                        .setDisplayName(LocalizedText.english(name)).setDataType((NodeId) v[1]).setValueRank(-1)
                        .setAccessLevel(AccessLevel.READ_WRITE).setUserAccessLevel(AccessLevel.READ_WRITE)
                        .setValue(new DataValue(new Variant(v[2]))).build();
                getNodeManager().addNode(node);
                folder.addOrganizes(node);
            }
        }

        /**
         * With these bodies empty, data items created on the variables are not sampled.
         * Subscriptions therefore get no value changes from this namespace, unlike a namespace
         * that hands them to Milo's SubscriptionModel.
         */
        @Override public void onDataItemsCreated(List<DataItem> items) { }
        @Override public void onDataItemsModified(List<DataItem> items) { }
        @Override public void onDataItemsDeleted(List<DataItem> items) { }
        @Override public void onMonitoringModeChanged(List<MonitoredItem> items) { }
    }
}
