package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a single directGift received from some buddy.
 * It contains the directGift object itself, the timestamp when it was being
 * sent and the info of the buddy who sent the directGift.
 */
public class GiftReceived implements Parcelable{

	/**
	 * The sender's id, account name and gender fill senderName, senderInfo and senderCode. The
	 * gift name is parsed by Gift, so any count it carries is separate from quantity.
	 */
	public GiftReceived(final Buddy sender, final String giftname, final int quantity, final long time){

		String senderName, senderInfo;
		int senderCode ;

		senderName = sender.getId();
		senderInfo = sender.getAccountName();
		senderCode = sender.getGender();
		this.gift = new Gift(giftname);
		this.quantity = quantity;
		this.senderInfo = senderInfo;
		this.senderCode = senderCode;
		this.senderName = senderName;

		this.timestamp = time;
	}

	public GiftReceived(final String from, String fromAccountName, int fromGender, final String giftname, final int quantity, final long time){

		this.gift = new Gift(giftname);
		this.quantity = quantity;
		this.senderInfo = fromAccountName;
		this.senderCode = fromGender;
		this.senderName = from;

		this.timestamp = time;
	}


	/**
	 * The argument must be a non-null GiftReceived. Two receipts are equal when sender, timestamp
	 * and gift name match, while quantity, senderInfo and senderCode are ignored.
	 */
	@Override
	public boolean equals(final Object o){
		final GiftReceived other = (GiftReceived)o;
		return other.senderName.equals(senderName)
				&& other.timestamp == timestamp
				&& other.gift.getName().equals(gift.getName());
	}

	@Override
	public int hashCode(){
		int result = senderName.hashCode();
		result = 31 * result + (int)(timestamp ^ (timestamp >>> 32));
		result = 31 * result + gift.getName().hashCode();
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Fields are written in the exact order that GiftReceived(Parcel) reads them, so both must
		// change together.
		dest.writeParcelable(gift, 0);
		dest.writeInt(quantity);
		dest.writeString(senderName);
		dest.writeString(senderInfo);
		dest.writeInt(senderCode);
		dest.writeLong(timestamp);
	}

	GiftReceived(Parcel in){
		// The gift is nested as a Parcelable, so Gift's class loader is needed to find its
		// CREATOR.
		this.gift = in.readParcelable(Gift.class.getClassLoader());
		this.quantity = in.readInt();
		this.senderName = in.readString();
		this.senderInfo = in.readString();
		this.senderCode = in.readInt();
		this.timestamp = in.readLong();
	}

	public static final Parcelable.Creator<GiftReceived> CREATOR = new Parcelable.Creator<GiftReceived>() {
		public GiftReceived createFromParcel(Parcel in) {
			return new GiftReceived(in);
		}

		public GiftReceived[] newArray(int size) {
			return new GiftReceived[size];
		}
	};

	/** contains the reference to the actual gift object */
	public final Gift gift;

	public final int quantity;

	/** The name of the buddy who sent this gift */
	public final String senderName;

	/** The account name of the buddy who sent this gift */
	public final String senderInfo;

	/** The senderCode of the buddy who sent this directGift */
	public final int senderCode;

	/** The time this gift was sent */
	public final long timestamp;
}
