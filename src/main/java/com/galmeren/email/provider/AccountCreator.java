/*
 * Parcelable creator that rebuilds EmailContent.Account objects from a Parcel and allocates typed
 * Account arrays of the requested size.
 */
package com.galmeren.email.provider;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountCreator
implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new EmailContent.Account(parcel);
    }

    @Override
    public final Object[] newArray(int n) {
        return new EmailContent.Account[n];
    }
}
