/*
 * Rebuilds a ServiceRequest from a safe-parcel. It validates the object header to find where the
 * object ends, then reads one headed field at a time until that position, choosing by field id. A
 * field that is absent keeps its default of 0, null or false. At the end it checks that reading
 * stopped exactly at the object's end.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a ServiceRequest written by ServiceRequest.writeToParcel (field ids 1 to 5).
 */
public final class ServiceRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Gives the parcel position just past this object's fields.
        int endPosition = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        IBinder binder = null;
        ConnectionResult options = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        // Field order does not matter, and if an id appears twice, the later value overwrites the
        // earlier one.
        while (in.dataPosition() < endPosition) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    binder = SafeParcelReader.readIBinder(in, header);
                    break;
                case 3:
                    options = SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR);
                    break;
                case 4:
                    firstFlag = SafeParcelReader.readBoolean(in, header);
                    break;
                case 5:
                    secondFlag = SafeParcelReader.readBoolean(in, header);
                    break;
                default:
                    // Skipping by the header's size lets a parcel that carries extra ids still be
                    // read.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, endPosition);
        return new ServiceRequest(version, binder, options, firstFlag, secondFlag);
    }

    @Override
    public final Object[] newArray(int size) {
        // Required by Parcelable.Creator for typed arrays.
        return new ServiceRequest[size];
    }
}
