/*
 * Holds one stream profile's id, name, resolution text, frame rate, codec and pixel size as a
 * value object that can travel as a Java serialized object or as an Android Parcel. The
 * constructor unpacks the Resolution it is given into plain width and height ints, so no
 * Resolution reference is kept. Only the codec can change after construction, and equals and
 * hashCode both cover all seven fields.
 */
package com.dortedex.lib.media.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Represents a stream profile
 */
public class StreamProfile implements Serializable, Parcelable {
	/**
	 * Fixed so that serialized instances stay readable after compatible edits to the class;
	 * changing it makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5017229944332750827L;
	private int id;
	private String name;
	private String resolutionString;
	private int framerate;
	private String videoCodec;
	private int resolutionWidth;
	private int resolutionHeight;

	/**
	 * Resolution must not be null, because its width and height are read at once.
	 */
	public StreamProfile(int id, String name, String resolutionString, int framerate,
						 String videoCodec, Resolution resolution) {
		this.id = id;
		this.name = name;
		this.framerate = framerate;
		this.videoCodec = videoCodec;
		// The resolution text is stored as given and is not checked against the width and height
		// taken from resolution.
		this.resolutionString = resolutionString;
		resolutionWidth = resolution.getWidth();
		resolutionHeight = resolution.getHeight();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	/**
	 * The only setter; because videoCodec takes part in equals and hashCode, changing it on a
	 * profile held as a hash key or in a hash set makes later lookups miss it.
	 */
	public void setVideoCodec(String videoCodec) {
		this.videoCodec = videoCodec;
	}

	public String getResolutionString() {
		return resolutionString;
	}

	public int getResolutionWidth() {
		return resolutionWidth;
	}

	public int getResolutionHeight() {
		return resolutionHeight;
	}

	public int getFramerate() {
		return framerate;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
	 * mirrored on the other, or values land in the wrong fields.
	 */
	public StreamProfile(Parcel in) {
		id = in.readInt();
		name = in.readString();
		videoCodec = in.readString();
		resolutionWidth = in.readInt();
		resolutionHeight = in.readInt();
		framerate = in.readInt();
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(videoCodec);
		dest.writeInt(resolutionWidth);
		dest.writeInt(resolutionHeight);
		dest.writeInt(framerate);
	}

	/**
	 * Android looks up a public static field with this exact name to rebuild Parcelable instances,
	 * so it must not be renamed.
	 */
	public static final Creator<StreamProfile> CREATOR = new Creator<StreamProfile>() {

		@Override
		public StreamProfile createFromParcel(Parcel source) {
			return new StreamProfile(source);
		}

		@Override
		public StreamProfile[] newArray(int size) {
			return new StreamProfile[size];
		}
	};

	@Override
	public String toString() {
		return "StreamProfile{" +
				"id=" + id +
				", name='" + name + '\'' +
				", resolutionString='" + resolutionString + '\'' +
				", framerate=" + framerate +
				", videoCodec='" + videoCodec + '\'' +
				", resolutionWidth=" + resolutionWidth +
				", resolutionHeight=" + resolutionHeight +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison means an instance of a subclass never equals a plain
		// StreamProfile, even with identical fields.
		if (o == null || getClass() != o.getClass()) return false;

		StreamProfile that = (StreamProfile) o;

		if (id != that.id) return false;
		if (framerate != that.framerate) return false;
		if (resolutionWidth != that.resolutionWidth) return false;
		if (resolutionHeight != that.resolutionHeight) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (resolutionString != null ? !resolutionString.equals(that.resolutionString) : that.resolutionString != null)
			return false;
		return videoCodec != null ? videoCodec.equals(that.videoCodec) : that.videoCodec == null;

	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal profiles always get equal hash codes.
		int result = id;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (resolutionString != null ? resolutionString.hashCode() : 0);
		result = 31 * result + framerate;
		result = 31 * result + (videoCodec != null ? videoCodec.hashCode() : 0);
		result = 31 * result + resolutionWidth;
		result = 31 * result + resolutionHeight;
		return result;
	}

}
