package com.evvenix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvenix.model.CataAndFilterModel;
import com.evvenix.model.EquipDetailModel;
import com.evvenix.model.HeroModel;
import com.evvenix.model.InfoItemModel;
import com.evvenix.model.InfoItemUserDegreeModel;
import com.evvenix.model.LoginModel;
import com.evvenix.model.VideoInfoModel;
import com.evvenix.model.VideoUpdateModel;
import com.evvenix.model.WallModel;
import com.evvenix.stub.ApiStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each group of ApiService calls through the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

	@Before
	public void startServer() {
		// The server is not stopped after each test, and every test starts it again.
		ApiStandIn.start();
	}

	@Test
	public void heroesAndTheirDetails() {
		HeroModel heroes = ApiService.fetchHeroes();
		assertEquals("200", heroes.getCode());
		// The first hero in the list is hero 1. Its five fields are joined with "|" for one
		// comparison.
		HeroModel.HeroMasterModel axe = heroes.getData().get(0);
		assertEquals("1|斧王|Mogul Khan|1|天灾近战力量", axe.getId() + "|" + axe.getName() + "|" + axe.getNickname()
				+ "|" + axe.getFree() + "|" + axe.getFilter());
		// the version is now cached, so the server answers 304, which fetchAndCache hands on as it is
		assertEquals("304", ApiService.fetchHeroes().getCode());
		// The detail, skill, equipment and skill-order calls each take the hero id or
		// equipment-set id as a string.
		assertEquals("600", ApiService.fetchHeroDetail("2").getData().getRange());
		assertEquals("[冰霜新星, 极寒领域]", names(ApiService.fetchHeroSkill("2").getData()));
		assertEquals("[坦克出装, 跳吼出装]", names(ApiService.fetchHeroEquipList("1").getData()));
		assertEquals("[前期, 后期]", fields(ApiService.fetchHeroEquipDetail("101").getData(), "getEquipset_name"));
		assertEquals("1,2,1,2,1,4,1,2,2,3", ApiService.fetchHeroSkillOrder("2").getData().get(0).getSkill_order());
		assertTrue(ApiService.fetchDuoList("axe").contains("水晶室女"));
	}

	@Test
	public void catalogsInfoItemsAndAds() {
		assertEquals("[官方新闻, 赛事]", names(ApiService.fetchCatalog("news").getData()));
		// The cached video catalog's first entry is the 解说 album group. Its catword list holds the
		// two album names.
		CataAndFilterModel.CataAndFilterMasterModel albums = ApiService.fetchCatalogCached("video").getData().get(0);
		assertEquals("解说 [每日解说, 英雄教学]", albums.getName() + " " + names(albums.getCatword_id()));
		InfoItemModel first = ApiService.fetchInfoItemsByCat("news", "1");
		assertEquals("[301, 302, 303, 304, 305]", ids(first.getData()));
		// Page 1 of catalog 1 holds 301 to 305, so page 2 holds only the sixth item, 306.
		assertEquals("[306]", ids(ApiService.fetchInfoItemsByCatPage("news", "1", 2).getData()));
		InfoItemModel.InfoItemMasterModel guide = ApiService.fetchInfoItemsByRole("guide", "2").getData().get(0);
		assertEquals("冰女攻略", guide.getTitle());
		// The guide role has a single item, so its page 2 is empty.
		assertEquals("[]", ids(ApiService.fetchInfoItemsByRolePage("guide", "2", 2).getData()));
		assertEquals("http://api.example/files/video/304.mp4", first.getData().get(3).getVideo_url());
		assertEquals("301", ApiService.fetchAd().getData().get(0).getItem_id());
	}

	@Test
	public void equipmentWithFilters() {
		CataAndFilterModel categories = ApiService.fetchCatalogFresh("equip");
		assertEquals("[属性, 功能, 消耗品]", names(categories.getData()));
		assertEquals("[移动, 回复]", names(categories.getData().get(1).getCatword_id()));
		// An empty filter returns all six items, and 移动 returns only 3 and 5.
		assertEquals(6, ApiService.fetchEquipment("").getData().size());
		assertEquals("[3, 5]", ids(ApiService.fetchEquipment("移动").getData()));
		EquipDetailModel.EquipDetailMasterModel blink = ApiService.fetchEquipDetail("3").getData();
		assertEquals("跳刀 2150", blink.getName() + " " + blink.getPrice());
	}

	@Test
	public void videosAlbumsAndVideoInfo() {
		assertEquals("[401, 402, 403]", ids(ApiService.fetchVideos("5").getData()));
		assertEquals("[401, 402]", ids(ApiService.fetchVideosByWord("5", "51").getData()));
		assertEquals("[]", ids(ApiService.fetchVideosByPage("5", 2).getData()));
		assertEquals("[404, 405, 406, 407, 408]", ids(ApiService.fetchVideosByWordPage("6", "61", 1).getData()));
		VideoInfoModel.VideoInfoMasterModel info = ApiService.fetchVideoInfo("403").getData();
		// The missing shd URL is concatenated as the text "null".
		assertEquals("斧王教学 300 http://api.example/files/video/403_hd.mp4 null", info.getTitle() + " "
				+ info.getVideo_length() + " " + info.getHd_url() + " " + info.getShd_url());
		List<String> updates = new ArrayList<String>();
		for (VideoUpdateModel.VideoUpdateMasterModel update : ApiService.fetchVideoUpdateTime("video").getData()) {
			updates.add(update.getId() + "=" + update.getUpdated());
		}
		// Each update is keyed by catword id. These are the times the video screen formats after
		// its album tabs.
		assertEquals("[51=1700086400, 52=1700004000, 61=1700005000]", updates.toString());
	}

	@Test
	public void ringsAndWallpapersByPage() {
		// The first call has an empty first argument and true as the third, while the next two
		// pass "1" and false. The results differ only by those arguments.
		assertEquals("[6, 7]", ids(ApiService.fetchRing("", "2", true).getData()));
		assertEquals("[斧王出场.mp3, 斧王击杀.mp3]", names(ApiService.fetchRing("1", "1", false).getData()));
		assertEquals("http://api.example/files/ring/11.wav", ApiService.fetchRing("1", "1", false).getData().get(0).getPath_url());
		WallModel walls = ApiService.fetchWall("", "720", "1", true);
		assertEquals("[1, 2, 3, 4, 5]", ids(walls.getData()));
		assertEquals("http://api.example/files/wall/1_720x1200.png", walls.getData().get(0).getPic_url());
		assertEquals("[21]", ids(ApiService.fetchWall("2", "", "1", false).getData()));
		// The thumbnail is fetched as text. A PNG file starts with a signature that contains the
		// letters PNG.
		assertTrue(HttpClient.doGet(walls.getData().get(0).getPic_thumb_url(), false).contains("PNG"));
	}

	@Test
	public void registerThenLoginWithAWrongPasswordOnce() {
		// System.nanoTime makes the address unique, so only the second register below meets a
		// duplicate and gets 409.
		String email = "reg" + System.nanoTime() + "@example.com";
		String userId = ApiService.register(email, "pw1", "新人").getData();
		assertEquals("409", ApiService.register(email, "pw2", "别人").getCode());
		LoginModel refused = ApiService.login(email, "wrong");
		// A wrong password gives code 401 with this message, while the correct password then logs
		// in.
		assertEquals("401 用户名或密码错误", refused.getCode() + " " + refused.getMsg());
		LoginModel.LoginMasterModel user = ApiService.login(email, "pw1").getData();
		assertEquals(userId + " 新人", user.getUserid() + " " + user.getNickname());
		assertTrue(user.getToken().length() > 0);
	}

	@Test
	public void favouriteHeroesNeedTheToken() {
		LoginModel.LoginMasterModel u = newUser();
		// The data of these calls is the string "TRUE" or "FALSE".
		assertEquals("TRUE", ApiService.favRole(u.getUserid(), u.getToken(), "2").getData());
		assertEquals("TRUE", ApiService.checkRoleFaved(u.getUserid(), u.getToken(), "2").getData());
		assertEquals("2 水晶室女", ApiService.fetchMyFavRoles(u.getUserid(), u.getToken()).getData().get(0).getRole_id()
				+ " " + ApiService.fetchMyFavRoles(u.getUserid(), u.getToken()).getData().get(0).getName());
		assertEquals("TRUE", ApiService.defavRole(u.getUserid(), u.getToken(), "2").getData());
		assertEquals("FALSE", ApiService.checkRoleFaved(u.getUserid(), u.getToken(), "2").getData());
		assertEquals(0, ApiService.fetchMyFavRoles(u.getUserid(), u.getToken()).getData().size());
		// A forged token is refused with code 401.
		assertEquals("401", ApiService.favRole(u.getUserid(), "forged", "2").getCode());
	}

	@Test
	public void favouriteItems() {
		LoginModel.LoginMasterModel u = newUser();
		assertEquals("TRUE", ApiService.interactItem(u.getUserid(), u.getToken(), "312", ApiService.ACTION_FAV).getData());
		assertEquals("视野控制", ApiService.fetchMyFavItems(u.getUserid(), u.getToken()).getData().get(0).getTitle());
		// A user with one favourite has an empty page 2.
		assertEquals(0, ApiService.fetchMyFavItemsPage(u.getUserid(), u.getToken(), 2).getData().size());
		ApiService.interactItem(u.getUserid(), u.getToken(), "312", ApiService.ACTION_DEFAV);
		assertEquals(0, ApiService.fetchMyFavItems(u.getUserid(), u.getToken()).getData().size());
	}

	@Test
	public void commentsVotesAndUserDegree() {
		LoginModel.LoginMasterModel u = newUser();
		assertEquals("TRUE", ApiService.commentItem(u.getUserid(), u.getToken(), "306", "写得好").getData());
		assertEquals("写得好 " + u.getNickname(), ApiService.fetchItemComments("306", "1").getData().get(0).getContent()
				+ " " + ApiService.fetchItemComments("306", "1").getData().get(0).getNickname());
		assertEquals("306", ApiService.fetchMyComments(u.getUserid(), u.getToken()).getData().get(0).getItemid());
		assertEquals(0, ApiService.fetchMyCommentsPage(u.getUserid(), u.getToken(), 2).getData().size());
		ApiService.interactItem(u.getUserid(), u.getToken(), "311", ApiService.VOTE_BAD);
		// The later good vote replaces the bad one, so the user's degree shows vote good, bad 0
		// and no favourite.
		ApiService.interactItem(u.getUserid(), u.getToken(), "311", ApiService.VOTE_GOOD);
		InfoItemUserDegreeModel.InfoItemUserDegreeMasterModel degree = ApiService.fetchUserDegree("311", u.getUserid()).getData();
		assertEquals("good 0 FALSE", degree.getVote() + " " + degree.getBad() + " " + degree.getFav());
	}

	@Test
	public void errorReportAndAvatarUpload() throws Exception {
		LoginModel.LoginMasterModel u = newUser();
		assertEquals("TRUE", ApiService.reportItemError(u.getUserid(), u.getToken(), "301", "2", "android").getData());
		// A null token is refused with 401 just like a forged one.
		assertEquals("401", ApiService.reportItemError(u.getUserid(), null, "301", "2", "android").getCode());
		File avatar = File.createTempFile("avatar", ".png");
		FileOutputStream out = new FileOutputStream(avatar);
		out.write("my face".getBytes("UTF-8"));
		out.close();
		String url = ApiService.uploadAvatar(u.getUserid(), u.getToken(), avatar.getPath()).getData();
		// The URL is passed as the failure message, so a failed check shows what came back.
		assertTrue(url, url.endsWith(".png"));
		assertEquals("my face", HttpClient.doGet(url, false));
		assertEquals("401", ApiService.uploadAvatar(u.getUserid(), "forged", avatar.getPath()).getCode());
	}

	/**
	 * Registers and logs in a unique address with a password and nickname. It returns the login
	 * data with userid, nickname and token.
	 */
	private static LoginModel.LoginMasterModel newUser() {
		String email = "u" + System.nanoTime() + "@example.com";
		ApiService.register(email, "pw", "玩家" + email.hashCode());
		return ApiService.login(email, "pw").getData();
	}

	private static String names(List<?> models) {
		return fields(models, "getName");
	}

	private static String ids(List<?> models) {
		return fields(models, "getId");
	}

	/**
	 * Calls the named public no-argument getter on each model and joins the results as
	 * List.toString does. Any lookup or call failure is rethrown as AssertionError, so the test
	 * fails.
	 */
	private static String fields(List<?> models, String getter) {
		List<Object> values = new ArrayList<Object>();
		try {
			for (Object model : models) {
				values.add(model.getClass().getMethod(getter).invoke(model));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return values.toString();
	}
}
