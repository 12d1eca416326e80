/*
 * Carries ten string values of a listed item between Android components through a Parcel, writing
 * and reading them in one fixed order.
 */
package com.telralor.stamp.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RightModel implements Parcelable {
	public String image = "";
	public String stamp_id = "";
	public String title = "";
	public String price = "";
	public String publish_date = "";
	public String like_qty = "";
	public String share_qty = "";
	public String comment_qty = "";
	public String read_qty = "";
	public String fares_amount = "";

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the Parcel constructor exactly; swapping two writes would
	 * swap those fields on the receiving side. Adding a field needs a write here and a read at the
	 * same position below.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(image);
		dest.writeString(stamp_id);
		dest.writeString(title);
		dest.writeString(price);
		dest.writeString(publish_date);
		dest.writeString(like_qty);
		dest.writeString(share_qty);
		dest.writeString(comment_qty);
		dest.writeString(read_qty);
		dest.writeString(fares_amount);
	}

	/**
	 * Android uses CREATOR to rebuild single instances and arrays when unmarshalling.
	 */
	public static final Parcelable.Creator<RightModel> CREATOR = new Creator<RightModel>() {
		@Override
		public RightModel createFromParcel(Parcel source) {
			return new RightModel(source);
		}

		@Override
		public RightModel[] newArray(int size) {
			return new RightModel[size];
		}
	};

	public RightModel(Parcel dest) {
		image = dest.readString();
		stamp_id = dest.readString();
		title = dest.readString();
		price = dest.readString();
		publish_date = dest.readString();
		like_qty = dest.readString();
		share_qty = dest.readString();
		comment_qty = dest.readString();
		read_qty = dest.readString();
		fares_amount = dest.readString();
	}

	/**
	 * Leaves every field at its empty-string default.
	 */
	public RightModel() {
		super();
	}
}
