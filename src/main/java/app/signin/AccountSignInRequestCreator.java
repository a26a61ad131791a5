/*
 * Rebuilds an AccountSignInRequest from a Parcel. It walks the object's fields by id until the
 * recorded end position. Any field that is missing keeps its default.
 */
package app.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AccountSignInRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        Account account = null;
        GoogleSignInAccount signInAccount = null;
        // Returns the parcel position where this object ends, and the loop below stops there.
        int endPosition = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        // gravity receives field 3, the value the request stores as option. It stays 0 if the
        // field is missing, just as version does.
        int gravity = 0;
        while (in.dataPosition() < endPosition) {
            int param = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(param)) {
                case 1:
                    version = SafeParcelReader.readInt(in, param);
                    break;
                case 2:
                    // account and signInAccount stay null when their fields are missing.
                    account = (Account) SafeParcelReader.createParcelable(in, param, Account.CREATOR);
                    break;
                case 3:
                    gravity = SafeParcelReader.readInt(in, param);
                    break;
                case 4:
                    signInAccount = (GoogleSignInAccount) SafeParcelReader.createParcelable(in, param, GoogleSignInAccount.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected, so a parcel with extra fields
                    // still reads.
                    SafeParcelReader.skipUnknownField(in, param);
                    break;
            }
        }
        // Confirms that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(in, endPosition);
        return new AccountSignInRequest(version, account, gravity, signInAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountSignInRequest[size];
    }
}
