/*
 * Checks that marking one showcase group as notified, saved through the repository on another
 * thread, keeps the groups in the order they were stored. Three groups, 7, 3 and 5, are stored as
 * new under showcase 1. The first is then updated, and the loaded showcase must list 7, 3, 5 with
 * that group marked as notified.
 */
package yo.lib.model.landscape.cache;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.landscape.LandscapeShowcaseRepository;
import yo.lib.model.repository.YoRepository;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseCacheOrderTest {
	@Test
	public void aGroupMarkedNotifiedKeepsItsPlaceInTheServersOrder() throws Exception {
		ShowcaseDao dao = OptionsDatabase.geti().showcaseDao();
		ShowcaseEntity entity = new ShowcaseEntity();
		entity.id = 1;
		// The showcase row is stored first, so its groups have a showcase id of 1 to belong to.
		dao.update(entity);
		List<GroupEntity> groups = new ArrayList<>();
		for (long id : new long[] {7, 3, 5}) {
			GroupEntity group = new GroupEntity();
			group.groupId = id;
			group.showcaseId = 1;
			// Each group's server JSON carries its own id, its name and an empty landscape list.
			group.serverJson = "{\"id\":" + id + ",\"name\":\"g" + id + "\",\"landscapes\":[]}";
			group.localInfo.isNew = true;
			dao.update(group);
			groups.add(group);
		}
		// the organizer's onCategoryOpened: the first group is seen, on a background thread
		LandscapeShowcaseRepository repository = YoRepository.geti().getShowcaseRepository();
		GroupEntity seen = groups.get(0);
		seen.localInfo.isNotified = true;
		// The update runs on its own thread and is joined before loading, so the load sees it.
		Thread t = new Thread(() -> repository.update(seen));
		t.start();
		t.join();

		Showcase showcase = repository.loadShowcase();
		List<Long> ids = new ArrayList<>();
		for (GroupEntity g : showcase.groups) ids.add(g.groupId);
		// The order must be the one in which the groups were stored, not one sorted by id.
		assertEquals(List.of(7L, 3L, 5L), ids);
		assertEquals(true, showcase.groups.get(0).localInfo.isNotified);
	}
}
