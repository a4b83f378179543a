/*
 * Describes one landscape entry of an organizer category and finds its LandscapeInfo. The
 * constructor gives id and landscapeId the same value. writeToParcel writes categoryId, id, the
 * texts, the download count and seventeen flags, and the parcel constructor reads them back in
 * that order, then looks the info up in LandscapeInfoCollection by id. Equality joins id and
 * category, so one landscape listed in two categories makes two distinct items.
 */
package yo.host.ui.landscape.viewitem;

import android.os.Parcel;
import android.os.Parcelable;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;

/**
 * A landscape as the organizer lists it in a category: its id, title, thumbnail and flags.
 */
public class LandscapeItem implements Parcelable {
	public String categoryId;
	public String id;
	public String landscapeId;
	public String shortId;
	public String title;
	public String subtitle;
	public String thumbnailUrl;
	public LandscapeInfo landscapeInfo;
	public LandscapeInfo info;
	public long downloadCount;
	public boolean isCurrent;
	public boolean isSelected;
	public boolean isNative;
	public boolean isDefault;
	public boolean isVip;
	public boolean isLocked;
	public boolean isNew;
	public boolean isPremium;
	public boolean isFeatured;
	public boolean isRemovable;
	public boolean inNewGroup;
	public boolean hasNightView;
	public boolean local;
	public boolean editable;
	public boolean hidden;
	public boolean selected;
	public boolean selectable;
	public boolean checked;

	/**
	 * id and landscapeId start equal, and a subclass that passes a built value, as PlaceholderItem
	 * does, gets that value in both fields.
	 */
	public LandscapeItem(String categoryId, String landscapeId) {
		this.categoryId = categoryId;
		this.id = landscapeId;
		this.landscapeId = landscapeId;
	}

	/** The info of the item's landscape, from the item or the collection. */
	public LandscapeInfo findInfo() {
		// The lookup tries landscapeInfo, then info, then the shared collection by landscapeId;
		// the collection's answer is returned without being stored on the item.
		if (landscapeInfo != null) return landscapeInfo;
		if (info != null) return info;
		return LandscapeInfoCollection.getInstance().getInfo(landscapeId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(categoryId);
		dest.writeString(id);
		dest.writeString(shortId);
		dest.writeString(title);
		dest.writeString(thumbnailUrl);
		dest.writeLong(downloadCount);
		// The seventeen flags go as one array, checked not among them, and the reader below must
		// take them in the same order, index by index.
		dest.writeBooleanArray(new boolean[]{isCurrent, isSelected, isNative, isDefault, isVip, isLocked, isNew, isPremium,
			isFeatured, isRemovable, inNewGroup, hasNightView, local, editable, hidden, selected, selectable});
	}

	protected LandscapeItem(Parcel in) {
		// This calls the public constructor with categoryId and then id, in write order, so
		// landscapeId comes back equal to id; subtitle is not parceled and stays null.
		this(in.readString(), in.readString());
		shortId = in.readString();
		title = in.readString();
		thumbnailUrl = in.readString();
		downloadCount = in.readLong();
		// This array must have the length of the written one, or readBooleanArray throws.
		boolean[] b = new boolean[17];
		in.readBooleanArray(b);
		isCurrent = b[0];
		isSelected = b[1];
		isNative = b[2];
		isDefault = b[3];
		isVip = b[4];
		isLocked = b[5];
		isNew = b[6];
		isPremium = b[7];
		isFeatured = b[8];
		isRemovable = b[9];
		inNewGroup = b[10];
		hasNightView = b[11];
		local = b[12];
		editable = b[13];
		hidden = b[14];
		selected = b[15];
		selectable = b[16];
		// Both info fields end up pointing to the same collection entry for id.
		landscapeInfo = LandscapeInfoCollection.getInstance().getInfo(id);
		info = landscapeInfo;
	}

	public static final Creator<LandscapeItem> CREATOR = new Creator<LandscapeItem>() {
		@Override
		public LandscapeItem createFromParcel(Parcel in) {
			return new LandscapeItem(in);
		}

		@Override
		public LandscapeItem[] newArray(int size) {
			return new LandscapeItem[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LandscapeItem)) return false;
		LandscapeItem other = (LandscapeItem) o;
		// Two items are equal only when they share both id and category; Objects.equals lets
		// categoryId be null on both sides.
		return id.equals(other.id) && java.util.Objects.equals(categoryId, other.categoryId);
	}

	@Override
	public int hashCode() {
		// Hashing on id alone stays consistent with equals, since equal items always share an id;
		// one landscape in several categories lands in one bucket.
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "[LandscapeItem] " + categoryId + "/" + id;
	}
}
