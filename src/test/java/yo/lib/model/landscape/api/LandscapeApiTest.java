/*
 * Exercises the landscape web clients against local HTTP servers. It checks the showcase and its
 * version served by StubServer, and the null results for error codes and unparsable bodies from a
 * plain JDK HttpServer. It also checks the like and dislike counters. Every server is stopped in
 * finally, and the error test points YoServer at its own port before building clients so their
 * requests go there.
 */
package yo.lib.model.landscape.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yo.lib.model.landscape.api.common.LandscapeWebClient;
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo;
import yo.lib.model.landscape.api.showcase.ShowcaseResponseWrapper;
import yo.lib.model.landscape.api.showcase.ShowcaseWebClient;
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseInfo;
import yo.lib.model.landscape.api.showcase.model.ShowcaseGroupInfo;
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeInfo;
import yo.lib.model.server.YoServer;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LandscapeApiTest {
	@Test
	public void loadsTheShowcaseAndItsVersionFromTheServer() throws Exception {
		StubServer server = StubServer.start();
		try {
			ShowcaseWebClient client = new ShowcaseWebClient();
			ShowcaseResponseWrapper wrapper = client.requestShowcase();
			assertNotNull(wrapper);
			ServerShowcaseInfo showcase = wrapper.getServerShowcase();
			assertTrue(wrapper.getJson().contains("\"groups\""));
			// The counts, ids and flags asserted here are the data StubServer serves; groupMap
			// keys groups by id and must return the same object as the list.
			assertEquals(3, showcase.totalGroupCount);
			assertEquals(3, showcase.groups.size());
			ShowcaseGroupInfo group = showcase.groupMap().get(2L);
			assertSame(showcase.groups.get(1), group);
			assertEquals("Group 2", group.name);
			assertEquals(4, group.landscapes.size());
			ShowcaseLandscapeInfo first = group.landscapes.get(0);
			assertEquals(201, first.id);
			// Optional fields missing from the answer stay null rather than defaulting to false or
			// an empty array.
			assertNull(first.isPremium);
			assertNull(first.views);
			ShowcaseLandscapeInfo last = group.landscapes.get(3);
			assertEquals(Boolean.TRUE, last.isPremium);
			assertArrayEquals(new String[] {"night"}, last.views);
			assertTrue(showcase.groups.get(2).isPremium);

			// The version request returns only the timestamp, which must match the full
			// showcase's, and leaves groups null.
			ServerShowcaseInfo version = client.requestShowcaseVersion();
			assertEquals(showcase.versionTimestamp, version.versionTimestamp);
			assertNull(version.groups);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aServerErrorOrAMalformedAnswerGivesNoShowcase() throws Exception {
		// One-element arrays let the handler lambda read a status and body that the test changes
		// between requests.
		int[] code = {500};
		String[] answer = {"<html>busy</html>"};
		// Port 0 lets the system pick a free loopback port, which is read back through getAddress
		// to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code[0], body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			YoServer.geti().setLandscapeServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
			ShowcaseWebClient client = new ShowcaseWebClient();
			assertNull(client.requestShowcase());
			assertNull(client.requestShowcaseVersion());
			// A 200 status with an HTML body must also give null, as must the info request for a
			// landscape.
			code[0] = 200;
			assertNull(client.requestShowcase());
			assertNull(client.requestShowcaseVersion());
			assertNull(new LandscapeWebClient().getInfo("201"));
			// An empty answer parses to no showcase
			answer[0] = "";
			assertNull(client.requestShowcase());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aLikeOfTheClientCountsOnceAndADislikeTakesItBack() throws Exception {
		StubServer server = StubServer.start();
		try {
			// The cid parameter identifies the client, and the assertions below expect repeated
			// likes from it to count only once.
			YoServer.geti().getParams().put("cid", "client-1");
			LandscapeWebClient client = new LandscapeWebClient();
			ServerLandscapeInfo info = client.getInfo("201");
			assertNotNull(info);
			assertTrue(info.getDownloadsCount() > 0);
			// A second like leaves the count at one more than the start, and the dislike restores
			// the starting count.
			assertEquals(info.getLikesCount() + 1, client.like("201").getLikesCount());
			assertEquals(info.getLikesCount() + 1, client.like("201").getLikesCount());
			assertEquals(info.getLikesCount(), client.dislike("201").getLikesCount());
		} finally {
			server.stop();
		}
	}
}
