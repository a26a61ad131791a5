/*
 * Carries an account, an int option and a GoogleSignInAccount across a Parcel in SafeParcel form.
 * writeToParcel stores each value under a numbered field id. AccountSignInRequestCreator reads the
 * values back by those same ids, so both classes must keep ids 1 to 4 in step.
 */
package app.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AccountSignInRequest extends AbstractSafeParcelable {

    public static final Parcelable.Creator CREATOR = new AccountSignInRequestCreator();
    final int version;
    private final Account account;
    private final int option;
    private final GoogleSignInAccount signInAccount;

    /**
     * Package-private so the creator can rebuild a request with whatever version the parcel held.
     */
    AccountSignInRequest(int version, Account account, int option, GoogleSignInAccount account1) {
        this.version = version;
        this.account = account;
        this.option = option;
        this.signInAccount = account1;
    }

    public AccountSignInRequest(Account account, int option, GoogleSignInAccount account1) {
        // New requests always carry version 2.
        this(2, account, option, account1);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The position returned here must reach finishObjectHeader, which uses it to write the
        // object's length.
        int beginObject = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.version);
        SafeParcelWriter.writeParcelable(dest, 2, this.account, flags, false);
        SafeParcelWriter.writeInt(dest, 3, this.option);
        SafeParcelWriter.writeParcelable(dest, 4, this.signInAccount, flags, false);
        // Closing the header lets a reader find where this object ends.
        SafeParcelWriter.finishObjectHeader(dest, beginObject);
    }
}
