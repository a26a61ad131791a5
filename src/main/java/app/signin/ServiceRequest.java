/*
 * Parcels a version, a binder, a ConnectionResult and two booleans as SafeParcel fields 1 to 5.
 * getService turns the stored binder back into an IAccountAccessor on demand.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ServiceRequest extends AbstractSafeParcelable {

    public static final Parcelable.Creator CREATOR = new ServiceRequestCreator();
    final int version;
    final IBinder serviceBinder;
    private final ConnectionResult options;
    private final boolean firstFlag;
    private final boolean secondFlag;

    /**
     * Both booleans are stored only to be written out. No shown method reads them.
     */
    ServiceRequest(int version, IBinder binder, ConnectionResult options, boolean firstFlag, boolean connectionStart) {
        this.version = version;
        this.serviceBinder = binder;
        this.options = options;
        this.firstFlag = firstFlag;
        this.secondFlag = connectionStart;
    }

    public final ConnectionResult getOptions() {
        return this.options;
    }

    /**
     * asInterface wraps the raw binder, so each call may return a new proxy for the same binder. A
     * missing binder yields null rather than a wrapper.
     */
    public final IAccountAccessor getService() {
        if (this.serviceBinder == null) {
            return null;
        }
        return IAccountAccessor.Stub.asInterface(this.serviceBinder);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceRequest)) {
            return false;
        }
        ServiceRequest serviceRequest = (ServiceRequest) obj;
        // Equality looks only at options and the service interface. version and both flags are
        // ignored, so two requests that differ only in those compare equal.
        return this.options.equals(serviceRequest.options) && ObjectUtils.objectsEqual(getService(), serviceRequest.getService());
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The field ids written here (1 version, 2 binder, 3 options, 4 and 5 flags) are what a
        // reader must match.
        int i = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.version);
        SafeParcelWriter.writeIBinder(out, 2, this.serviceBinder, false);
        SafeParcelWriter.writeParcelable(out, 3, this.options, flags, false);
        SafeParcelWriter.writeBoolean(out, 4, this.firstFlag);
        SafeParcelWriter.writeBoolean(out, 5, this.secondFlag);
        SafeParcelWriter.finishObjectHeader(out, i);
    }
}
