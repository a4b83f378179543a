/*
 * Reads landscape files from a directory, registers their infos in the shared
 * LandscapeInfoCollection, and turns them into LandscapeItem entries tagged with the loader's
 * source tag. loadFromFile runs reading, registration and conversion, in that order.
 */
package yo.host.ui.landscape.source;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.landscape.io.LandscapeReader;

import engine.core.App;

import rs.lib.mp.Debug;

import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.valdero.core.LandscapeDirectory;

/**
 * Loads landscapes from a directory of landscape files.
 */
public class LandscapeFileLoader {
	private LandscapeDirectory storage;
	private final String sourceTag;

	public LandscapeFileLoader(String sourceTag, Context context) {
		this.sourceTag = sourceTag;
		storage = new LandscapeDirectory(context);
	}

	/**
	 * Keeps the input order, producing one item per info through createInfo.
	 */
	public List<LandscapeItem> toInfos(List<LandscapeInfo> infos) {
		List<LandscapeItem> landscapeList = new ArrayList<>(infos.size()+1);
		for (int i = 0; i < infos.size(); i++) {
			LandscapeInfo info = infos.get(i);
			landscapeList.add(createInfo(sourceTag, info, storage));
		}
		if(Debug.enabled) {
			infos.isEmpty();
		}
		return landscapeList;
	}

	/**
	 * Runs at once on the UI thread; otherwise it is posted to the app handler, so when called
	 * from a background thread the infos may not be registered yet when loadFromFile returns. An
	 * info already in the collection is kept, and it takes the new manifest only if it had none.
	 */
	public void registerLandscapes(final List<LandscapeInfo> infos) {
		Runnable addInfoRunnable = new Runnable() {

			@Override
			public void run() {
				LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.getInstance();
				int n = infos.size();
				for(int i = 0; i < n; i++) {
					LandscapeInfo info = infos.get(i);
					LandscapeInfo existingInfo = landscapeInfoCollection.getInfo(info.getLandscapeId());
					if(existingInfo == null) {
						existingInfo = info;
					}
					if(!existingInfo.hasManifest()) {
						existingInfo.setManifest(info.getManifest());
					}
					if(!landscapeInfoCollection.hasInfo(info.getLandscapeId())) {
						landscapeInfoCollection.addInfo(existingInfo);
					}
				}
			}

		};
		if (App.getInstance().isUiThread()) {
			addInfoRunnable.run();
		} else {
			App.getInstance().getHandler().post(addInfoRunnable);
		}
	}

	public static LandscapeItem createInfo(String sourceTag, LandscapeInfo info, LandscapeDirectory landscapeDir) {
		LandscapeItem landscapeItem = new LandscapeItem(sourceTag, info.getLandscapeId());
		landscapeItem.info = info;
		landscapeItem.thumbnailUrl = "file://" + landscapeDir.getFile(info).getAbsolutePath();
		landscapeItem.title = info.getManifest().getName();
		return landscapeItem;
	}

	public List<LandscapeItem> loadFromFile(File landscapeDir) {
		LandscapeReader landscapeReader = new LandscapeReader();
		List<LandscapeInfo> infos = landscapeReader.read(landscapeDir);
		registerLandscapes(infos);
		return toInfos(infos);
	}

}
