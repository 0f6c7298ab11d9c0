/*
 * Turns each server call into one static method: it starts a UrlBuilder on a fixed endpoint, adds
 * that call's query parameters (addParam drops any null value), and hands the builder to an
 * inherited loader. That loader is loadWithCache, loadWithCacheExpiry with a duration, or
 * fetchAndCache. The returned JSON is parsed into a model class with parseObject, and the method
 * gives null when no text came back. Login and register instead send buildUrl() text to
 * HttpClient.doGet, and uploadAvatar posts a parameter map plus a file through postRequest. The
 * class keeps no mutable state. fetchDuoList returns raw text, and the two build methods return a
 * query string without the common parameters.
 */
package com.evvenix.net;

import com.evvenix.dota.GameApplication;
import com.evvenix.model.AdModel;
import com.evvenix.model.CataAndFilterModel;
import com.evvenix.model.CatalogModel;
import com.evvenix.model.CommentModel;
import com.evvenix.model.DataModel;
import com.evvenix.model.EquipDetailModel;
import com.evvenix.model.EquipmentModel;
import com.evvenix.model.FavRoleModel;
import com.evvenix.model.GameVideoModel;
import com.evvenix.model.HeroDetailModel;
import com.evvenix.model.HeroEquipmentDetailModel;
import com.evvenix.model.HeroEquipmentListModel;
import com.evvenix.model.HeroEquipmentSkillModel;
import com.evvenix.model.HeroModel;
import com.evvenix.model.HeroSkillModel;
import com.evvenix.model.InfoItemModel;
import com.evvenix.model.InfoItemUserDegreeModel;
import com.evvenix.model.LoginModel;
import com.evvenix.model.MyFavHeroModel;
import com.evvenix.model.MyFavItemModel;
import com.evvenix.model.PostFileModel;
import com.evvenix.model.RegisterModel;
import com.evvenix.model.RingModel;
import com.evvenix.model.TestModel;
import com.evvenix.model.VideoInfoModel;
import com.evvenix.model.VideoUpdateModel;
import com.evvenix.model.WallModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends NetworkHelper so its static loaders and parseObject can be called unqualified. Nothing
 * here is instance state, so callers use every method statically.
 */
public class ApiService extends NetworkHelper {

    // ***************************** Server APIS *****************************//

    public static final int CACHE_DURATION_15_MIN = 900;
    /**
     * The three durations equal 15 minutes, 5 minutes and 12 hours counted in seconds (15 × 60 =
     * 900). They are the only values this class passes as the second argument of
     * loadWithCacheExpiry.
     */
    public static final int CACHE_DURATION_5_MIN = 300;
    public static final int CACHE_DURATION_12_HOURS = 43200;

    public static final String HOST = "api.example";
    public static final String USER_BASE_URL = "http://accounts.example/apis/rest/";
    /**
     * The endpoint constants below spell out the whole address instead of joining BASE_URL or
     * USER_BASE_URL, so a host change must be made in each string.
     */
    public static final String BASE_URL = "http://api.example/apis/rest/";
    public static final String TEST_URL = "http://api.example/apis/rest/TestService/t";

    /**
     * CATALOG_LIST_URL and CATALOG_ALL_URL hold the same address. fetchCatalog parses its answer
     * as CatalogModel, while fetchCatalogCached and fetchCatalogFresh parse it as
     * CataAndFilterModel.
     */
    public static final String CATALOG_LIST_URL = "http://api.example/apis/rest/CatalogsService/all";
    public static final String ITEM_LIST_URL = "http://api.example/apis/rest/ItemsService/lists";
    public static final String AD_URL = "http://api.example/apis/rest/ItemsService/ads";

    public static final String EQUIP_ALL_URL = "http://api.example/apis/rest/EquipService/all";
    public static final String EQUIP_DETAIL_URL = "http://api.example/apis/rest/EquipService/detail";
    public static final String HERO_ALL_URL = "http://api.example/apis/rest/RolesService/all";
    public static final String HERO_DETAIL_URL = "http://api.example/apis/rest/RolesService/detail";
    public static final String HERO_SKILL_URL = "http://api.example/apis/rest/RolesService/skill";
    public static final String HERO_EQUIP_LIST_URL = "http://api.example/apis/rest/RolesService/equipList";
    public static final String HERO_EQUIP_LIST_DETAIL_URL = "http://api.example/apis/rest/EquipListsService/detail";
    public static final String HERO_SKILL_ORDER_URL = "http://api.example/apis/rest/RolesService/skillOrder";
    public static final String VIDEO_LIST_URL = "http://api.example/apis/rest/ItemsService/videos";
    public static final String HERO_WALL_URL = "http://api.example/apis/rest/RolesService/paper";
    public static final String AROUND_WALL_URL = "http://api.example/apis/rest/AroundService/paper";
    public static final String HERO_RING_URL = "http://api.example/apis/rest/RolesService/ring";
    public static final String AROUND_RING_URL = "http://api.example/apis/rest/AroundService/ring";
    public static final String MY_FAV_ITEM_URL = "http://api.example/apis/rest/UsersService/myFavItem";
    public static final String FAV_ROLE_URL = "http://api.example/apis/rest/UsersService/favRole";
    /**
     * Login, register, newAvatar and reportItemError sit on the accounts host, and every other
     * endpoint here uses the api host.
     */
    public static final String LOGIN_URL = "http://accounts.example/apis/rest/UsersService/login";
    public static final String REGISTER_URL = "http://accounts.example/apis/rest/UsersService/reg";
    public static final String MY_FAV_ROLE_URL = "http://api.example/apis/rest/UsersService/myFavRole";
    public static final String DEFAV_ROLE_URL = "http://api.example/apis/rest/UsersService/defavRole";
    public static final String ROLE_FAVED_CHECK_URL = "http://api.example/apis/rest/UsersService/isRoleFaved";
    public static final String MY_COMMENT_URL = "http://api.example/apis/rest/UsersService/myComment";

    public static final String NEW_AVATAR_URL = "http://accounts.example/apis/rest/UsersService/newAvatar";

    public static final String DUO_LIST_URL = "http://api.example/apis/rest/RolesService/duoList";
    public static final String CATALOG_ALL_URL = "http://api.example/apis/rest/CatalogsService/all";
    public static final String ITEM_USER_DEGREE_URL = "http://api.example/apis/rest/ItemsService/userDegree";
    public static final String ITEM_COMMENTS_URL = "http://api.example/apis/rest/ItemsService/comments";
    public static final String COMMENT_ITEM_URL = "http://api.example/apis/rest/UsersService/commentItem";
    public static final String INTERACT_ITEM_URL = "http://api.example/apis/rest/UsersService/InteractItem";

    public static final String VIDEO_INFO_URL = "http://api.example/apis/rest/ItemsService/videoInfo";
    public static final String VLIST_UPDATE_TIME_URL = "http://api.example/apis/rest/CatalogsService/vlistUpdateTime";

    public static final String REPORT_ITEM_ERROR_URL = "http://accounts.example/apis/rest/UsersService/reportItemError";

    public static final String VOTE_GOOD = "good";
    public static final String VOTE_BAD = "bad";
    public static final String ACTION_FAV = "fav";
    public static final String ACTION_DEFAV = "defav";

    /**
     * 测试专用
     */
    public static TestModel fetchTest() {
        // Goes through loadWithCache with no parameters, so the request carries only the endpoint.
        // A null answer yields null rather than a parse attempt.
        String json = loadWithCache(new UrlBuilder(TEST_URL));
        return json == null ? null : parseObject(json, TestModel.class);
    }

    // ********************Video******************//
    public static GameVideoModel fetchVideosByWordPage(String catId,
            String catWordId, int page) {
        // The four video lookups differ only in which of catid, catwordid and page they add.
        // Because addParam drops null values, fetchVideosByWordPage(catId, null, 2) builds the
        // same query as fetchVideosByPage(catId, 2).
        UrlBuilder builder = new UrlBuilder(VIDEO_LIST_URL);
        builder.addParam("catid", catId);
        builder.addParam("catwordid", catWordId);
        // Page 3 becomes "&page=3". No range check is made, so zero or negative pages reach the
        // server unchanged.
        builder.addParam("page", String.valueOf(page));
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, GameVideoModel.class);
    }

    public static GameVideoModel fetchVideosByPage(String catId, int page) {
        UrlBuilder builder = new UrlBuilder(VIDEO_LIST_URL);
        builder.addParam("catid", catId);
        builder.addParam("page", String.valueOf(page));
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, GameVideoModel.class);
    }

    public static GameVideoModel fetchVideosByWord(String catId, String catWordId) {
        UrlBuilder builder = new UrlBuilder(VIDEO_LIST_URL);
        builder.addParam("catid", catId);
        builder.addParam("catwordid", catWordId);
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, GameVideoModel.class);
    }

    public static GameVideoModel fetchVideos(String catId) {
        UrlBuilder builder = new UrlBuilder(VIDEO_LIST_URL);
        builder.addParam("catid", catId);
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, GameVideoModel.class);
    }

    // ********************Hero******************//
    public static HeroModel fetchHeroes() {
        // Heroes, hero detail, equip list, equip-list detail, skill order and both equipment calls
        // go through fetchAndCache, while fetchHeroSkill uses loadWithCache. The loader is chosen
        // per method, so changing it affects that call alone.
        String json = fetchAndCache(new UrlBuilder(HERO_ALL_URL));
        return json == null ? null : parseObject(json, HeroModel.class);
    }

    public static HeroDetailModel fetchHeroDetail(String heroId) {
        UrlBuilder builder = new UrlBuilder(HERO_DETAIL_URL);
        // The server key is roleid even though the argument is named heroId, and fetchHeroSkill,
        // fetchHeroEquipList and fetchHeroSkillOrder send the same key.
        builder.addParam("roleid", heroId);
        String json = fetchAndCache(builder);
        return json == null ? null : parseObject(json, HeroDetailModel.class);
    }

    public static HeroSkillModel fetchHeroSkill(String heroId) {
        UrlBuilder builder = new UrlBuilder(HERO_SKILL_URL);
        builder.addParam("roleid", heroId);
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, HeroSkillModel.class);
    }

    public static HeroEquipmentListModel fetchHeroEquipList(String heroId) {
        UrlBuilder builder = new UrlBuilder(HERO_EQUIP_LIST_URL);
        builder.addParam("roleid", heroId);
        String json = fetchAndCache(builder);
        return json == null ? null : parseObject(json, HeroEquipmentListModel.class);
    }

    public static HeroEquipmentDetailModel fetchHeroEquipDetail(String listId) {
        UrlBuilder builder = new UrlBuilder(HERO_EQUIP_LIST_DETAIL_URL);
        // Keyed by listid rather than roleid, and sent to the EquipListsService endpoint instead
        // of RolesService.
        builder.addParam("listid", listId);
        String json = fetchAndCache(builder);
        return json == null ? null : parseObject(json, HeroEquipmentDetailModel.class);
    }

    public static HeroEquipmentSkillModel fetchHeroSkillOrder(String heroId) {
        UrlBuilder builder = new UrlBuilder(HERO_SKILL_ORDER_URL);
        builder.addParam("roleid", heroId);
        String json = fetchAndCache(builder);
        return json == null ? null : parseObject(json, HeroEquipmentSkillModel.class);
    }
    
    // ********************Catalog******************//
    public static CatalogModel fetchCatalog(String catType) {
        UrlBuilder builder = new UrlBuilder(CATALOG_LIST_URL);
        builder.addParam("cattype", catType);
        // Uses loadWithCache with no duration, unlike fetchCatalogCached, which reads the same
        // address with a 12-hour expiry.
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, CatalogModel.class);
    }

    // ********************AD******************//
    public static AdModel fetchAd() {
        // Fetched with no parameters, so the ad request differs from fetchTest only in its
        // endpoint.
        String json = loadWithCache(new UrlBuilder(AD_URL));
        return json == null ? null : parseObject(json, AdModel.class);
    }

    // ********************INFO******************//
    public static InfoItemModel fetchInfoItemsByCat(String catType, String catId) {
        UrlBuilder builder = new UrlBuilder(ITEM_LIST_URL);
        builder.addParam("cattype", catType);
        builder.addParam("catid", catId);
        // cattype is always sent, and catid or roleid selects the list, while only the Page
        // variants add page. A null catType or catId is dropped by addParam rather than rejected,
        // so the request still goes out without it.
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, InfoItemModel.class);
    }

    public static InfoItemModel fetchInfoItemsByCatPage(String catType, String catId, int page) {
        UrlBuilder builder = new UrlBuilder(ITEM_LIST_URL);
        builder.addParam("cattype", catType);
        builder.addParam("catid", catId);
        builder.addParam("page", String.valueOf(page));
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, InfoItemModel.class);
    }

    public static InfoItemModel fetchInfoItemsByRole(String catType, String roleId) {
        UrlBuilder builder = new UrlBuilder(ITEM_LIST_URL);
        builder.addParam("cattype", catType);
        builder.addParam("roleid", roleId);
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, InfoItemModel.class);
    }

    public static InfoItemModel fetchInfoItemsByRolePage(String catType, String roleId, int page) {
        UrlBuilder builder = new UrlBuilder(ITEM_LIST_URL);
        builder.addParam("cattype", catType);
        builder.addParam("roleid", roleId);
        builder.addParam("page", String.valueOf(page));
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, InfoItemModel.class);
    }

    public static EquipmentModel fetchEquipment(String catWord) {
        UrlBuilder builder = new UrlBuilder(EQUIP_ALL_URL);
        // Equipment is selected by catword, the only call here that uses that key, and the answer
        // is parsed as EquipmentModel.
        builder.addParam("catword", catWord);
        String json = fetchAndCache(builder);
        return json == null ? null : parseObject(json, EquipmentModel.class);
    }

    public static EquipDetailModel fetchEquipDetail(String equipId) {
        UrlBuilder builder = new UrlBuilder(EQUIP_DETAIL_URL);
        builder.addParam("equipid", equipId);
        String json = fetchAndCache(builder);
        return json == null ? null : parseObject(json, EquipDetailModel.class);
    }

    // ********************USER******************//
    public static LoginModel login(String username, String password) {
        UrlBuilder builder = new UrlBuilder(LOGIN_URL);
        builder.addParam("user", username);
        // The password travels as a query value. addParam URL-encodes it, so characters such as
        // '&' or '=' in it cannot split the query.
        builder.addParam("pwd", password);
        // Account answers go straight to the server: the response cache would key them by the password.
        String json = HttpClient.doGet(builder.buildUrl(), false);
        return json == null ? null : parseObject(json, LoginModel.class);
    }

    public static RegisterModel register(String email, String password, String nickname) {
        UrlBuilder builder = new UrlBuilder(REGISTER_URL);
        builder.addParam("email", email);
        builder.addParam("pwd", password);
        builder.addParam("nickname", nickname);
        // Sends the app's package name as game, read from GameApplication.instance, which must
        // already be set when register runs.
        builder.addParam("game", GameApplication.instance.getPackageName());
        // Same direct HttpClient.doGet path as login. buildUrl() is called here so the device,
        // time and user parameters are part of the request text.
        String json = HttpClient.doGet(builder.buildUrl(), false);
        return json == null ? null : parseObject(json, RegisterModel.class);
    }

    public static PostFileModel uploadAvatar(String userId, String token, String filePath) {
        UrlBuilder builder = new UrlBuilder(NEW_AVATAR_URL);
        // userid and token go into the POST parameter map rather than the query, so the builder
        // carries only the endpoint and '?'. postRequest receives the map and filePath together.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("token", token);
        String json = postRequest(builder, params, filePath);
        return json == null ? null : parseObject(json, PostFileModel.class);
    }

    // ********************RING******************//
    public static RingModel fetchRing(String roleId, String page, Boolean isAroundRing) {
        UrlBuilder builder;
        // isAroundRing is a Boolean object, so null throws NullPointerException on unboxing. True
        // sends only page to the AroundService endpoint, and false adds roleid before page for the
        // hero endpoint.
        if (isAroundRing) {
            builder = new UrlBuilder(AROUND_RING_URL);
            builder.addParam("page", page);
        } else {
            builder = new UrlBuilder(HERO_RING_URL);
            builder.addParam("roleid", roleId);
            builder.addParam("page", page);
        }
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, RingModel.class);
    }

    // ********************WALL******************//
    public static WallModel fetchWall(String roleId, String size, String page, Boolean isAroundWall) {
        UrlBuilder builder;
        // isAroundWall unboxes like isAroundRing, so null throws here too.
        if (isAroundWall) {
            builder = new UrlBuilder(AROUND_WALL_URL);
        } else {
            builder = new UrlBuilder(HERO_WALL_URL);
            builder.addParam("roleid", roleId);
        }
        // size and page are added after either branch. A hero wall reads
        // "?&roleid=…&size=…&page=…", and the around wall reads "?&size=…&page=…".
        builder.addParam("size", size);
        builder.addParam("page", page);
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, WallModel.class);
    }

    // ********************MYFAV******************//
    public static MyFavItemModel fetchMyFavItems(String userId, String token) {
        UrlBuilder builder = new UrlBuilder(MY_FAV_ITEM_URL);
        builder.addParam("userid", userId);
        // The user token travels as a plain query parameter through loadWithCache, as in every
        // other call here that takes userId and token.
        builder.addParam("token", token);
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, MyFavItemModel.class);
    }

    public static MyFavItemModel fetchMyFavItemsPage(String userId, String token, int page) {
        UrlBuilder builder = new UrlBuilder(MY_FAV_ITEM_URL);
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        // Identical to fetchMyFavItems apart from the page key, so page 1 here and the no-page
        // call send different query strings.
        builder.addParam("page", String.valueOf(page));
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, MyFavItemModel.class);
    }

    // ********************MYFAV******************//
    public static MyFavHeroModel fetchMyFavRoles(String userId, String token) {
        UrlBuilder builder = new UrlBuilder(MY_FAV_ROLE_URL);
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        // Fetches favourite heroes with the same userid and token pair, parsed into
        // MyFavHeroModel.
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, MyFavHeroModel.class);
    }
    
    // ********************COMMENT******************//
    public static CommentModel fetchItemComments(String id, String page) {
        UrlBuilder builder = new UrlBuilder(ITEM_COMMENTS_URL);
        builder.addParam("id", id);
        builder.addParam("page", page);
        // Item comment pages use the five-minute duration, the shortest expiry in this class.
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_5_MIN);
        return json == null ? null : parseObject(json, CommentModel.class);
    }
    
    public static String buildItemCommentsUrl(String id) {
        UrlBuilder builder = new UrlBuilder(ITEM_COMMENTS_URL);
        builder.addParam("id", id);
        builder.addParam("page", "1");
        // toString() returns the query without the common parameters, with page fixed at "1". The
        // result equals the text fetchItemComments(id, "1") builds before any common parameters
        // are added.
        return builder.toString();
    }
    
    public static DataModel commentItem(String userId, String token, String id, String content) {
        UrlBuilder builder = new UrlBuilder(COMMENT_ITEM_URL);
        // itemtype is fixed to "item" for comments and interactions.
        builder.addParam("itemtype", "item");
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        builder.addParam("itemid", id);
        // content is URL-encoded by addParam: a space becomes '+', and reserved or non-ASCII
        // characters become %XX escapes.
        builder.addParam("content", content);
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, DataModel.class);
    }
    
    public static DataModel interactItem(String userId, String token, String id, String action) {
        UrlBuilder builder = new UrlBuilder(INTERACT_ITEM_URL);
        builder.addParam("itemtype", "item");
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        builder.addParam("itemid", id);
        // action is sent as passed in, and nothing here restricts it to the VOTE_ or ACTION_
        // constants declared above.
        builder.addParam("action", action);
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, DataModel.class);
    }
    
    public static DataModel reportItemError(String userId, String token, String id, String errorId, String environment) {
        // Unlike the other item calls, this one targets the accounts host and sends no itemtype.
        UrlBuilder builder = new UrlBuilder(REPORT_ITEM_ERROR_URL);
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        builder.addParam("itemid", id);
        builder.addParam("errorid", errorId);
        builder.addParam("env", environment);
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, DataModel.class);
    }
    
    // ********************VIDEO******************//
    public static VideoInfoModel fetchVideoInfo(String itemId) {
        UrlBuilder builder = new UrlBuilder(VIDEO_INFO_URL);
        builder.addParam("itemid", itemId);
        String json = loadWithCache(builder);
        // Video details are keyed by itemid and read through loadWithCache with no duration.
        return json == null ? null : parseObject(json, VideoInfoModel.class);
    }
    
    public static VideoUpdateModel fetchVideoUpdateTime(String catType) {
        UrlBuilder builder = new UrlBuilder(VLIST_UPDATE_TIME_URL);
        builder.addParam("cattype", catType);
        // The list update time uses the same fifteen-minute expiry as the video list calls.
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, VideoUpdateModel.class);
    }

    // ********************ROLE******************//
    public static String fetchDuoList(String enName) {
        UrlBuilder builder = new UrlBuilder(DUO_LIST_URL);
        builder.addParam("enname", enName);
        // Returns the raw JSON text, or null, without parsing, because no model class is applied
        // to this endpoint here.
        String json = loadWithCache(builder);
        return json;
    }

    // ********************ROLE FAV******************//
    public static FavRoleModel favRole(String userId, String token, String roleId) {
        // favRole, checkRoleFaved and defavRole send identical userid, token and roleid parameters
        // and parse into FavRoleModel. Only the endpoint differs between them.
        UrlBuilder builder = new UrlBuilder(FAV_ROLE_URL);
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        builder.addParam("roleid", roleId);
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, FavRoleModel.class);
    }
    
    public static FavRoleModel checkRoleFaved(String userId, String token, String roleId) {
        UrlBuilder builder = new UrlBuilder(ROLE_FAVED_CHECK_URL);
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        builder.addParam("roleid", roleId);
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, FavRoleModel.class);
    }
    
    public static FavRoleModel defavRole(String userId, String token, String roleId) {
        UrlBuilder builder = new UrlBuilder(DEFAV_ROLE_URL);
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        builder.addParam("roleid", roleId);
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, FavRoleModel.class);
    }

    // ********************COMMENT******************//
    public static CommentModel fetchMyComments(String userId, String token) {
        UrlBuilder builder = new UrlBuilder(MY_COMMENT_URL);
        // Comments written by the user come from MY_COMMENT_URL, but they are parsed into the same
        // CommentModel as item comments.
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, CommentModel.class);
    }

    public static CommentModel fetchMyCommentsPage(String userId, String token, int page) {
        UrlBuilder builder = new UrlBuilder(MY_COMMENT_URL);
        builder.addParam("userid", userId);
        builder.addParam("token", token);
        // The page variant adds page after the token, so page 1 and the no-page call give
        // different query strings.
        builder.addParam("page", String.valueOf(page));
        String json = loadWithCache(builder);
        return json == null ? null : parseObject(json, CommentModel.class);
    }

    public static CataAndFilterModel fetchCatalogCached(String catType) {
        UrlBuilder builder = new UrlBuilder(CATALOG_ALL_URL);
        builder.addParam("cattype", catType);
        // The catalog-with-filters answer is read with a 12-hour expiry. fetchCatalogFresh below
        // builds the identical URL but goes through fetchAndCache.
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_12_HOURS);
        return json == null ? null : parseObject(json, CataAndFilterModel.class);
    }
    
    public static CataAndFilterModel fetchCatalogFresh(String catType) {
        UrlBuilder builder = new UrlBuilder(CATALOG_ALL_URL);
        builder.addParam("cattype", catType);
        // Qualified as NetworkHelper.fetchAndCache, which is the same inherited method that the
        // unqualified calls elsewhere reach.
        String json = NetworkHelper.fetchAndCache(builder);
        return json == null ? null : parseObject(json, CataAndFilterModel.class);
    }

    // ********************ITEM******************//
    public static InfoItemUserDegreeModel fetchUserDegree(String itemId, String userId) {
        UrlBuilder builder = new UrlBuilder(ITEM_USER_DEGREE_URL);
        // The item is sent under the key id, not itemid as in the comment and video calls.
        builder.addParam("id", itemId);
        builder.addParam("userid", userId);
        String json = loadWithCacheExpiry(builder, CACHE_DURATION_15_MIN);
        return json == null ? null : parseObject(json, InfoItemUserDegreeModel.class);
    }
    
    public static String buildUserDegreeUrl(String itemId, String userId) {
        UrlBuilder builder = new UrlBuilder(ITEM_USER_DEGREE_URL);
        builder.addParam("id", itemId);
        builder.addParam("userid", userId);
        // Like buildItemCommentsUrl, returns the query without common parameters. It matches the
        // text fetchUserDegree builds for the same arguments.
        return builder.toString();
    }
}
