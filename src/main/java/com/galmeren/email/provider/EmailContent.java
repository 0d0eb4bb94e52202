/*
 * Base for provider rows: a subclass sets baseUri in its constructor and converts itself with
 * toContentValues and readFromCursor, while the base inserts (save), updates by id and builds
 * instances from a cursor row through reflection. An id of -1 marks an unsaved row; save takes the
 * id from the URI the resolver returns, and after that only update is allowed. Account sends its
 * two server URIs through StringCipher's encryptIfEnabled and decryptIfEnabled on each conversion,
 * keeps a delete policy as bits of flags, and writes itself to a Parcel with its two HostAuth
 * objects inline.
 */
package com.galmeren.email.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the rows kept by EmailProvider: each subclass names its table through baseUri and maps
 * itself to and from its columns.
 */
public abstract class EmailContent {
    public static final String AUTHORITY = "com.galmeren.email.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String[] ID_PROJECTION = new String[] {"_id"};

    public Uri baseUri;
    /**
     * -1 means the row was never inserted; isSaved, save and update all test for it.
     */
    public long id = -1;

    /**
     * Package-private, so only classes in this package can call it from their constructors.
     */
    EmailContent(byte unused) {
    }

    public abstract ContentValues toContentValues();

    public abstract EmailContent readFromCursor(Cursor cursor);

    public boolean isSaved() {
        return id != -1;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(baseUri, id);
    }

    /**
     * Inserts the row and takes its new id.
     */
    public Uri save(Context context) {
        if (isSaved()) {
            // A second insert is refused here; Account overrides save to update instead.
            throw new UnsupportedOperationException();
        }
        Uri uri = context.getContentResolver().insert(baseUri, toContentValues());
        // When insert returns null, id stays -1 and the null goes back to the caller.
        if (uri != null) {
            id = ContentUris.parseId(uri);
        }
        return uri;
    }

    public int update(Context context, ContentValues values) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        // The row is chosen by the id in the URI, so no selection is passed; the result is the
        // number of rows changed.
        return context.getContentResolver().update(getUri(), values, null, null);
    }

    /**
     * Makes a klass from the cursor's current row; column 0 must be _id.
     */
    public static EmailContent getContent(Cursor cursor, Class klass) {
        try {
            // Needs a public no-argument constructor; those of Attachment and Account also set
            // baseUri.
            EmailContent content = (EmailContent) klass.newInstance();
            // id is filled before readFromCursor, which reads only from column 1 on.
            content.id = cursor.getLong(0);
            return content.readFromCursor(cursor);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only _id is fetched, since just the number of matching rows is needed.
        Cursor cursor = context.getContentResolver().query(uri, ID_PROJECTION, selection, selectionArgs, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * The login to one server: its URI, with user and password in the user info part.
     */
    public static final class HostAuth implements Parcelable {
        public static final Parcelable.Creator CREATOR = new HostAuthCreator();
        public String uri;

        public HostAuth() {
        }

        /**
         * Reads exactly one string, as writeToParcel writes one, so Account can read two HostAuth
         * values one after the other.
         */
        public HostAuth(Parcel parcel) {
            uri = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uri);
        }
    }

    /**
     * An IMAP or POP3 account with its SMTP server. The server URIs carry the password and are
     * stored encrypted.
     */
    public static final class Account extends EmailContent implements Parcelable {
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/account");
        public static final Parcelable.Creator CREATOR = new AccountCreator();
        public static final String[] CONTENT_PROJECTION = new String[] {
            "_id", "displayName", "emailAddress", "syncLookback", "syncInterval", "flags",
            "isDefault", "senderName", "signature", "storeUri", "senderUri"
        };
        /** Delete policy bits in flags: 2 deletes the message on the server too. */
        private static final int FLAGS_DELETE_POLICY_MASK = 0x0c;
        /**
         * The policy sits in bits 2 and 3 of flags, leaving the other bits to other uses.
         */
        private static final int FLAGS_DELETE_POLICY_SHIFT = 2;

        public String displayName;
        public String emailAddress;
        public int syncLookback;
        /** Minutes between checks; -1 never, -2 pushed by the server. */
        public int syncInterval = -1;
        public int flags;
        public boolean isDefault;
        public String senderName;
        public String signature;
        public HostAuth recvAuth = new HostAuth();
        public HostAuth sendAuth = new HostAuth();
        /** Whether the servers were found over SSL during setup; not stored. */
        public transient boolean useSsl;

        public Account() {
            super((byte) 0);
            baseUri = CONTENT_URI;
        }

        /**
         * Reads in the same order writeToParcel writes; useSsl is not parcelled, so it arrives
         * false.
         */
        public Account(Parcel parcel) {
            this();
            id = parcel.readLong();
            displayName = parcel.readString();
            emailAddress = parcel.readString();
            syncLookback = parcel.readInt();
            syncInterval = parcel.readInt();
            flags = parcel.readInt();
            // isDefault travels as 1 or 0, the same form used in the database.
            isDefault = parcel.readInt() == 1;
            senderName = parcel.readString();
            signature = parcel.readString();
            recvAuth = new HostAuth(parcel);
            sendAuth = new HostAuth(parcel);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int parcelFlags) {
            dest.writeLong(id);
            dest.writeString(displayName);
            dest.writeString(emailAddress);
            dest.writeInt(syncLookback);
            dest.writeInt(syncInterval);
            dest.writeInt(flags);
            dest.writeInt(isDefault ? 1 : 0);
            dest.writeString(senderName);
            dest.writeString(signature);
            recvAuth.writeToParcel(dest, parcelFlags);
            sendAuth.writeToParcel(dest, parcelFlags);
        }

        public static Account loadById(Context context, long id) {
            Cursor cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(CONTENT_URI, id), CONTENT_PROJECTION, null, null, null);
            try {
                // No row for that id gives null rather than an exception.
                if (cursor.moveToFirst()) {
                    return (Account) getContent(cursor, Account.class);
                }
                return null;
            } finally {
                cursor.close();
            }
        }

        /**
         * The context is not used; the value is the URI already decrypted by readFromCursor.
         */
        public String getStoreUri(Context context) {
            return recvAuth.uri;
        }

        public void setStoreUri(Context context, String uri) {
            recvAuth.uri = uri;
        }

        public String getSenderUri(Context context) {
            return sendAuth.uri;
        }

        public void setSenderUri(Context context, String uri) {
            sendAuth.uri = uri;
        }

        public int getDeletePolicy() {
            // With flags 0x0d: 0x0d & 0x0c is 0x0c, shifted right by 2 gives policy 3.
            return (flags & FLAGS_DELETE_POLICY_MASK) >> FLAGS_DELETE_POLICY_SHIFT;
        }

        public void setDeletePolicy(int policy) {
            // Clears bits 2 and 3, then puts the policy there, so other flag bits survive;
            // setDeletePolicy(2) sets 0x08, and a policy of 5 is cut to 1 by the mask.
            flags = (flags & ~FLAGS_DELETE_POLICY_MASK)
                    | ((policy << FLAGS_DELETE_POLICY_SHIFT) & FLAGS_DELETE_POLICY_MASK);
        }

        /**
         * Inserts a new account or updates a saved one.
         */
        @Override
        public Uri save(Context context) {
            // An unsaved account is inserted through the base save, which sets its id.
            if (!isSaved()) {
                return super.save(context);
            }
            // Any count other than one, such as zero when the row was deleted, gives null instead
            // of the URI.
            return update(context, toContentValues()) == 1 ? getUri() : null;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            StringCipher sc = new StringCipher();
            try {
                // A key setup failure aborts the whole conversion as a RuntimeException.
                sc.initKey();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            values.put("displayName", displayName);
            values.put("emailAddress", emailAddress);
            values.put("syncLookback", syncLookback);
            values.put("syncInterval", syncInterval);
            values.put("flags", flags);
            values.put("isDefault", isDefault ? 1 : 0);
            values.put("senderName", senderName);
            values.put("signature", signature);
            // Only the two server URIs go through the cipher; the other columns are stored as they
            // are.
            values.put("storeUri", sc.encryptIfEnabled(recvAuth.uri));
            values.put("senderUri", sc.encryptIfEnabled(sendAuth.uri));
            try {
                // A failure to clear is only logged, since the values are already built.
                sc.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return values;
        }

        @Override
        public EmailContent readFromCursor(Cursor cursor) {
            StringCipher sc = new StringCipher();
            try {
                sc.initKey();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Set again so getUri and update work on an instance filled by this method.
            baseUri = CONTENT_URI;
            displayName = cursor.getString(1);
            emailAddress = cursor.getString(2);
            syncLookback = cursor.getInt(3);
            syncInterval = cursor.getInt(4);
            flags = cursor.getInt(5);
            isDefault = cursor.getInt(6) == 1;
            senderName = cursor.getString(7);
            signature = cursor.getString(8);
            // Columns 9 and 10 hold the form toContentValues wrote; decryptIfEnabled turns them
            // back into the URIs getStoreUri and getSenderUri return.
            recvAuth.uri = sc.decryptIfEnabled(cursor.getString(9));
            sendAuth.uri = sc.decryptIfEnabled(cursor.getString(10));
            try {
                sc.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
