package com.sytedor.fridaybase.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A person tagged on an event: phonebook contact id, the server's friday_id, name, phone and
 * email (-1 ids when unknown). Equal when every field is equal, so it survives a parcel round trip.
 */
public class Contacts implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String phoneNumber;
	public String email;
	public long fridayid = -1;
	public long contact_id = -1;

	public Contacts() {
	}

	protected Contacts(Parcel in) {
		name = in.readString();
		phoneNumber = in.readString();
		email = in.readString();
		fridayid = in.readLong();
		contact_id = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(phoneNumber);
		dest.writeString(email);
		dest.writeLong(fridayid);
		dest.writeLong(contact_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Contacts> CREATOR = new Parcelable.Creator<Contacts>() {
		@Override
		public Contacts createFromParcel(Parcel in) {
			return new Contacts(in);
		}

		@Override
		public Contacts[] newArray(int size) {
			return new Contacts[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Contacts))
			return false;
		Contacts other = (Contacts) o;
		return fridayid == other.fridayid && contact_id == other.contact_id && same(name, other.name)
				&& same(phoneNumber, other.phoneNumber) && same(email, other.email);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { name, phoneNumber, email, fridayid, contact_id });
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
