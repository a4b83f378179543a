/*
 * Holds one organizer category, its landscapes and display flags, and ranks it among the other
 * categories through getOrder. It travels as a Parcelable: writeToParcel and CREATOR share one
 * field order and a twelve-flag boolean array. copy runs that same round trip to make an
 * independent instance whose items are rebuilt by LandscapeItem's own parcel code. Only fields
 * written to the parcel survive a copy or a parcel; the button, selection, collapse and hasItems
 * flags come back false.
 */
package yo.host.ui.landscape.viewitem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the organizer: its id, title and the landscapes it lists, with how it shows.
 */
public class CategoryViewItem implements Parcelable {
	/** Where the known categories stand; showcase groups follow them. */
	private static final String[] ORDER = {"native", "random", "near", "author", "recent"};

	public String id;
	public String title;
	public List<LandscapeItem> items = new ArrayList<>();
	public String adUnitId;
	/**
	 * getOrder uses this only for ids outside ORDER, as an offset after the known categories.
	 */
	public int position;
	public long age;
	public boolean isLoading;
	public boolean isLoaded;
	public boolean hasMore;
	public boolean showTitle;
	public boolean isPremium;
	public boolean isNew;
	public boolean wasShown;
	public boolean landscapeOrientation;
	public boolean highlighted;
	public boolean hasNewItems;
	public boolean opensCard;
	public boolean hasCurrentLandscape;
	public boolean showAddButton;
	public boolean showRemoveButton;
	public boolean showEditButton;
	public boolean hasSelection;
	public boolean collapsed;
	public boolean hasItems;

	public CategoryViewItem(String id, String title) {
		this.id = id;
		this.title = title;
		// A photo landscape opens its card first; a live one (native, random) is selected at once.
		opensCard = !"native".equals(id) && !"random".equals(id) && !"banner".equals(id);
	}

	/** The known categories in their fixed order, any other after them. */
	public int getOrder() {
		// A linear search: an id found in ORDER returns its index, so "recent" gives 4, and a null
		// id matches nothing.
		for (int i = 0; i < ORDER.length; i++) {
			if (ORDER[i].equals(id)) return i;
		}
		// Any other id sorts after all the known ones by its position: position 3 gives 5 + 3 = 8,
		// and two such categories with equal positions tie.
		return ORDER.length + position;
	}

	public CategoryViewItem copy() {
		// The parcel comes from Android's pool and goes back to it through recycle once CREATOR
		// has read it.
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		// Writing leaves the position at the end, so the parcel is rewound to make CREATOR read
		// from the first field written.
		parcel.setDataPosition(0);
		CategoryViewItem item = CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeTypedList(items);
		dest.writeString(adUnitId);
		dest.writeInt(position);
		dest.writeLong(age);
		// The flags go as one array, and its order and its length of 12 must match the reader in
		// CREATOR; a flag added here without the same change there shifts every later flag.
		dest.writeBooleanArray(new boolean[]{isLoading, isLoaded, hasMore, showTitle, isPremium, isNew, wasShown,
			landscapeOrientation, highlighted, hasNewItems, opensCard, hasCurrentLandscape});
	}

	public static final Creator<CategoryViewItem> CREATOR = new Creator<CategoryViewItem>() {
		@Override
		public CategoryViewItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the id is read before the title, as they
			// were written. The constructor recomputes opensCard, and the array read below then
			// overwrites it with the parceled value.
			CategoryViewItem item = new CategoryViewItem(in.readString(), in.readString());
			item.items = in.createTypedArrayList(LandscapeItem.CREATOR);
			item.adUnitId = in.readString();
			item.position = in.readInt();
			item.age = in.readLong();
			// This array must have the length of the written one, because readBooleanArray throws
			// when the lengths differ.
			boolean[] b = new boolean[12];
			in.readBooleanArray(b);
			item.isLoading = b[0];
			item.isLoaded = b[1];
			item.hasMore = b[2];
			item.showTitle = b[3];
			item.isPremium = b[4];
			item.isNew = b[5];
			item.wasShown = b[6];
			item.landscapeOrientation = b[7];
			item.highlighted = b[8];
			item.hasNewItems = b[9];
			item.opensCard = b[10];
			item.hasCurrentLandscape = b[11];
			return item;
		}

		@Override
		public CategoryViewItem[] newArray(int size) {
			return new CategoryViewItem[size];
		}
	};

	@Override
	public String toString() {
		return "[CategoryViewItem] " + id + " (" + items.size() + ")";
	}
}
