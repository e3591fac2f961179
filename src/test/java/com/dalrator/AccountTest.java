/*
 * Drives the account screens end to end under Robolectric and checks each outcome twice, in the
 * views and through calls to the backend. A test steps from one activity to the next by clicking
 * views and typing into fields, then asserts on shown text, toasts, shared preferences and what
 * the backend returns for the account. The private helpers at the end hold the shared steps:
 * reaching the profile, phone-code verification, picking an avatar or an area, a fake media store
 * of photos, and small backend calls for login, the account brief and addresses. Several steps
 * advance the main looper's clock, so work posted on it has run before an assertion reads its
 * result.
 */
package com.dalrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.activity.account.*;
import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.base.BaseConst;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The account jobs: register, passwords, the profile and its screens, addresses, the photo picker, settings. */
public class AccountTest extends AppTest {
	@Test
	public void registerFromTheStartWithAnAvatarReachesTheBuyersHome() {
		// With isFirstIn false the splash is expected to lead to LoginActivity, as the step below
		// asserts.
		SharePreferenceUtil.getInstance().setValue("isFirstIn", false);
		MyspalshActivity splash = launch(MyspalshActivity.class);
		await(() -> cityList().exists());
		// Advancing the main looper three seconds lets any step the splash posted with a delay up
		// to that run; without it no next activity would have been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		LoginActivity login = next(splash, LoginActivity.class);
		click(login, R.id.tv_register);
		RegisterPhoneActivity regPhone = next(login, RegisterPhoneActivity.class);
		String phone = newPhone();
		type(regPhone, R.id.et_reg_phone, phone);
		click(regPhone, R.id.btn_reg_code);
		// The code is read from the test server only once it holds one for this phone, because the
		// send completes later than the click.
		await(() -> server.lastCode(phone) != null);
		type(regPhone, R.id.et_reg_code, server.lastCode(phone));
		click(regPhone, R.id.btn_reg_next);
		RegisterMyinfoActivity info = next(regPhone, RegisterMyinfoActivity.class);
		type(info, R.id.info_nikname, "老张");
		type(info, R.id.info_pwd, "secret1");
		pickArea(info, R.id.tv_place_layout);
		// The wheels are confirmed without being turned, so this is the area they start on, joined
		// province-city-district with dashes.
		assertEquals("上海市-上海市-徐汇区", text(info, R.id.tv_place));
		click(info, R.id.btn_next);
		RegisterCompleteActivity done = next(info, RegisterCompleteActivity.class);
		// Reaching the complete screen must also finish the phone step, so going back cannot
		// return to it.
		assertTrue(regPhone.isFinishing());
		// A backend login with the new password proves the account exists; its id is then compared
		// with the one the complete screen shows.
		JsonObject me = login(phone, "secret1");
		assertEquals(me.get("id").getAsString(), text(done, R.id.complete_id));
		assertEquals("老张", me.get("nickname").getAsString());
		// Waits until the app has saved a non-empty Authorization value before the avatar is
		// picked.
		await(() -> !SharePreferenceUtil.getInstance().getValue("Authorization", "").isEmpty());
		// One photo gives the picker's grid two cells, the count pickAvatar waits for.
		photos(1);
		pickAvatar(done, R.id.register_img);
		click(done, R.id.complete_next);
		next(done, BuyerActivity.class);
		// A JsonNull avatar fails isJsonPrimitive, so this passes only once the backend holds an
		// avatar value for the account.
		assertTrue(brief(me.get("id").getAsString()).get("avatar").isJsonPrimitive());
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
		String phone = newPhone();
		registerAccount(phone, "secret1", "老赵");
		SharePreferenceUtil.getInstance().setValue("user_type", 1);
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_forgetpwd);
		ChangePwdActivity change = next(login, ChangePwdActivity.class);
		type(change, R.id.et_pwd_phone, phone);
		click(change, R.id.btn_pwd_code);
		// Besides reaching the new-password screen, this also checks a resent code and the refusal
		// of a wrong one.
		NewPwdSettingActivity newPwd = verify(change, phone);
		type(newPwd, R.id.confirm_pwd, "newpass1");
		type(newPwd, R.id.confirm_pwd_again, "newpass1");
		click(newPwd, R.id.complete);
		LoginActivity again = next(newPwd, LoginActivity.class);
		// The phone the reset was for is carried into the login screen's user field.
		assertEquals(phone, text(again, R.id.et_user));
		type(again, R.id.et_pwd, "newpass1");
		click(again, R.id.btn1);
		next(again, BuyerActivity.class);
	}

	@Test
	public void profileShowsTheAccountAndUploadsANewAvatar() {
		// The id is taken from the preferences so it can be compared with the one the profile
		// shows.
		String token = signIn(1), id = SharePreferenceUtil.getInstance().getValue("userid", null);
		JsonObject b = new JsonObject();
		b.addProperty("title", "钢管");
		b.addProperty("amount", 10);
		b.addProperty("category", 1);
		b.addProperty("begin", "2016-01-01 00:00:00");
		b.addProperty("end", "2099-01-01 00:00:00");
		// One purchase made directly on the backend, open from 2016 to 2099, so the profile's
		// released count should read 1 and its success count 0.
		call("POST", "/app-web/purchases", b.toString(), token);
		photos(1);
		MyinfosActivity info = profile();
		assertEquals(SharePreferenceUtil.getInstance().getValue("nickname", null), text(info, R.id.myinfo_tv_nickname));
		assertEquals("ID: " + id, text(info, R.id.myinfo_tv_id));
		// The released count arrives after a load, so it is awaited; the success count is read
		// once that has happened.
		await(() -> "1".equals(text(info, R.id.buyer_realse_num)));
		assertEquals("0", text(info, R.id.buyer_success_num));
		pickAvatar(info, R.id.rl_picture);
		await(() -> brief(id).get("avatar").isJsonPrimitive());
		// Besides the upload, the picked avatar must be written to the USERICON file and shown as
		// a bitmap.
		assertTrue(new File(BaseConst.USERICON).exists());
		assertTrue(((ImageView) info.findViewById(R.id.rl_picture)).getDrawable() instanceof BitmapDrawable);
		// once closed, the screen no longer listens on the event bus
		MyinfosActivity closed = org.robolectric.Robolectric.buildActivity(MyinfosActivity.class).setup().destroy().get();
		assertFalse(de.greenrobot.event.EventBus.getDefault().isRegistered(closed));
	}

	@Test
	public void nicknameIsSavedAndShownButAnEmojiIsRefused() {
		signIn(1);
		MyinfosActivity info = profile();
		click(info, R.id.rl_nickname);
		ChangeNicknameActivity change = next(info, ChangeNicknameActivity.class);
		EditText et = (EditText) change.findViewById(R.id.et_nickname);
		String old = et.getText().toString();
		// Appending the surrogate pair of an emoji must raise the toast and leave the text exactly
		// as it was.
		et.getText().append("\uD83D\uDE00");
		awaitToast("不支持表情输入");
		assertEquals(old, et.getText().toString());
		// The typed space is expected to be dropped: "小 明同学" is saved and shown as "小明同学".
		type(change, R.id.et_nickname, "小 明同学");
		click(change, R.id.btn_changenickname);
		await(change::isFinishing);
		// The finished screen's result is handed back so the profile can refresh its nickname.
		returnTo(info, change);
		assertEquals("小明同学", text(info, R.id.myinfo_tv_nickname));
		// The backend's brief confirms the nickname was saved there, not only shown.
		assertEquals("小明同学", brief(SharePreferenceUtil.getInstance().getValue("userid", null)).get("nickname").getAsString());
	}

	@Test
	public void phoneIsChangedWithACodeSentToTheNewOne() {
		signIn(1);
		MyinfosActivity info = profile();
		click(info, R.id.rl_phone);
		ChangePhoneActivity change = next(info, ChangePhoneActivity.class);
		String phone = newPhone();
		type(change, R.id.et_new_phone, phone);
		click(change, R.id.btn_phone_code);
		// The code is sent to the new number, so it is read from the server under that number.
		await(() -> server.lastCode(phone) != null);
		type(change, R.id.et_phone_code, server.lastCode(phone));
		click(change, R.id.btn_phone_ok);
		await(change::isFinishing);
		// The name preference must now hold the new number.
		assertEquals(phone, SharePreferenceUtil.getInstance().getValue("name", null));
		// Logging in on the backend with the new number and the account's password shows the
		// account moved to it.
		login(phone, "secret1");
	}

	@Test
	public void addressIsAddedAfterEmptyFieldsAreRefusedAndSwipedAway() {
		signIn(1);
		// The area picker below reads the city list, so it is fetched first.
		cities();
		MyinfosActivity info = profile();
		click(info, R.id.rl_address);
		AddressActivity list = next(info, AddressActivity.class);
		// The empty hint shows only after the list has loaded from the backend with no addresses.
		await(() -> list.findViewById(R.id.address_empty).getVisibility() == View.VISIBLE);
		click(list, R.id.btn_address_add);
		AddAddressActivity add = next(list, AddAddressActivity.class);
		// An empty form is refused on the contact name first; with name and phone filled in, it is
		// refused on the area.
		click(add, R.id.btn_addr_save);
		awaitToast("请输入联系人姓名");
		type(add, R.id.et_addr_name, "王五");
		type(add, R.id.et_addr_tel, "13912345678");
		click(add, R.id.btn_addr_save);
		awaitToast("请选择所在地区");
		pickArea(add, R.id.tv_addr_area);
		type(add, R.id.et_addr_street, "漕溪北路1号");
		// Ticking the default box is what makes the preference checked below hold this address.
		click(add, R.id.cb_addr_default);
		click(add, R.id.btn_addr_save);
		await(add::isFinishing);
		returnTo(list, add);
		// added as the default, it is the address the order screens fill in
		assertEquals("王五", SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_NAME", null));
		ListView lv = (ListView) list.findViewById(R.id.lv_adressinfo);
		// Each rows call advances the looper 20ms before counting, so the await keeps driving
		// layout.
		await(() -> rows(lv) == 1);
		assertEquals(View.GONE, list.findViewById(R.id.address_empty).getVisibility());
		// The shown address is province, city, district and street run together with no
		// separators.
		assertEquals("上海市上海市徐汇区漕溪北路1号", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_addresss)).getText().toString());
		// A new AddressActivity showing one row confirms the backend stored the address.
		ListView again = (ListView) launch(AddressActivity.class).findViewById(R.id.lv_adressinfo);
		await(() -> rows(again) == 1);
		// the row's swipe menu: its delete button
		((ViewGroup) ((ViewGroup) lv.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		awaitToast("删除地址成功！");
		// The list turns empty at once, and a fresh launch still finds it empty, so the backend
		// deleted the address too.
		assertEquals(View.VISIBLE, list.findViewById(R.id.address_empty).getVisibility());
		AddressActivity fresh = launch(AddressActivity.class);
		await(() -> fresh.findViewById(R.id.address_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void addressIsEditedInPlaceAndAnotherMadeTheDefault() {
		String token = signIn(1);
		address(token, "张三");
		// The second address's id is kept to check the stored default id later.
		String second = address(token, "李四");
		AddressActivity list = launch(AddressActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_adressinfo);
		await(() -> rows(lv) == 2);
		// 李四 starts without the default mark.
		assertEquals(View.GONE, rowOf(lv, "李四").findViewById(R.id.tv_address_state).getVisibility());
		rowOf(lv, "李四").findViewById(R.id.btn_edit).performClick();
		EditAddressActivity edit = next(list, EditAddressActivity.class);
		type(edit, R.id.et_addr_street, "新街口2号");
		click(edit, R.id.btn_addr_save);
		awaitToast("修改地址成功!");
		await(() -> ((TextView) rowOf(lv, "李四").findViewById(R.id.tv_addresss)).getText().toString().endsWith("新街口2号"));
		// Tapping the row's radio button makes this address the default.
		rowOf(lv, "李四").findViewById(R.id.rb_addresss).performClick();
		awaitToast("设置默认地址成功！");
		await(() -> rowOf(lv, "李四").findViewById(R.id.tv_address_state).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rowOf(lv, "张三").findViewById(R.id.tv_address_state).getVisibility());
		// The default's id is stored as a long, so the answer's string id is parsed to compare.
		assertEquals(Long.parseLong(second), SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_ID", 0L));
		assertEquals("新街口2号", SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_ADDRESS", null));
		// the default edited, the order screens take its new street
		rowOf(lv, "李四").findViewById(R.id.btn_edit).performClick();
		EditAddressActivity again = next(list, EditAddressActivity.class);
		type(again, R.id.et_addr_street, "新街口3号");
		click(again, R.id.btn_addr_save);
		awaitToast("修改地址成功!");
		assertEquals("新街口3号", SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_ADDRESS", null));
	}

	@Test
	public void pickerGivesTheChosenPhotosBackUpToItsLimit() {
		// Four photos, and one path chosen earlier is passed in with a selected count of 1, so
		// only three more can be added under the limit of four.
		String[] p = photos(4);
		ArrayList<String> chosen = new ArrayList<String>(Arrays.asList("/sdcard/earlier.jpg"));
		Intent in = new Intent().putExtra("photo_type", 2).putExtra("pic_select_count", 1).putStringArrayListExtra("PicList", chosen);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the done button must hand back just the earlier choice.
		CustomphotoAilumActivity bare = launch(CustomphotoAilumActivity.class, in);
		((ActionbarDetail) bare.findViewById(R.id.actionbar)).getRightTextView().performClick();
		assertEquals(Arrays.asList("/sdcard/earlier.jpg"), Arrays.asList(shadowOf(bare).getResultIntent().getStringArrayExtra("pic_select")));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CustomphotoAilumActivity picker = launch(CustomphotoAilumActivity.class, in);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		// Five cells: one before the four photos.
		await(() -> rows(grid) == 5);
		// Cells 1 to 3 are taken; cell 4 would be the fifth photo, so it is refused with the limit
		// toast.
		for (int i = 1; i <= 4; i++)
			grid.getChildAt(i).findViewById(R.id.ll_item_select).performClick();
		awaitToast("当前已选择4张照片,已达到最大上限!");
		TextView done = ((ActionbarDetail) picker.findViewById(R.id.actionbar)).getRightTextView();
		assertEquals(picker.getString(R.string.finish) + "(4/4)", done.getText().toString());
		// Unticking cell 2 drops the count from 4/4 to 3/4.
		grid.getChildAt(2).findViewById(R.id.ll_item_select).performClick();
		assertEquals(picker.getString(R.string.finish) + "(3/4)", done.getText().toString());
		done.performClick();
		// The result code must be 42.
		assertEquals(42, shadowOf(picker).getResultCode());
		// Cells 1 and 3 come back as p[3] and p[1], so the grid lists the media store's rows
		// newest first, after the earlier path.
		assertEquals(Arrays.asList("/sdcard/earlier.jpg", p[3], p[1]),
				Arrays.asList(shadowOf(picker).getResultIntent().getStringArrayExtra("pic_select")));
	}

	@Test
	public void settingsOpenTheirScreensCallAndLogOutOnTheServerToo() {
		String token = signIn(1);
		BuyerActivity home = launch(BuyerActivity.class);
		click(home, R.id.main_tv_setting);
		SetActivity set = next(home, SetActivity.class);
		click(set, R.id.problem_layout);
		next(set, SettingProblemActivity.class);
		click(set, R.id.advice_layout);
		next(set, SettingAdviceActivity.class);
		click(set, R.id.about_layout);
		next(set, SettingAboutActivity.class);
		click(set, R.id.calls);
		// Confirming the call dialog must start a dial intent for the number resource.
		ShadowDialog.getLatestDialog().findViewById(R.id.call_confirm).performClick();
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + set.getString(R.string.callnumber), call.getDataString());
		// A receiving name is set so its removal by logout can be seen.
		SharePreferenceUtil.getInstance().setValue("SP_RECEIVE_NAME", "张三");
		click(set, R.id.set_btn_logout);
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.delete_confirm).performClick();
		awaitToast("退出成功");
		next(set, LoginActivity.class);
		// the next user's orders don't get this one's receiving address
		assertNull(SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_NAME", null));
		assertFalse(exit.isShowing());
		assertTrue(set.isFinishing());
		SharePreferenceUtil sp = SharePreferenceUtil.getInstance();
		// String concatenation turns a null into "null", so this passes only if all three values
		// are empty strings.
		assertEquals("", sp.getValue("Authorization", null) + sp.getValue("userid", null) + sp.getValue("HXusername", null));
		// The backend must stop taking the old token after logout.
		await(() -> !signedIn(token));
	}

	@Test
	public void notificationTogglesAreReadFromAndSavedToTheBackend() {
		String token = signIn(1);
		// The overdue notification is turned off on the backend before start, so the home screen
		// must read it into the preference.
		call("POST", "/app-web/setting/notice", "{\"purchaseOverdueNotification\":false}", token);
		SharePreferenceUtil sp = SharePreferenceUtil.getInstance();
		sp.setValue("isFirstIn", false);
		MyspalshActivity splash = launch(MyspalshActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		BuyerActivity home = next(splash, BuyerActivity.class);
		await(() -> !sp.getValue("purchaseOverdueNotification", true));
		click(home, R.id.main_tv_setting);
		SetActivity set = next(home, SetActivity.class);
		click(set, R.id.rl_news);
		Intent started = shadowOf(set).getNextStartedActivity();
		// Built from the intent the settings screen started, so this test can drive its lifecycle
		// itself.
		ActivityController<NewsRemindSetActivity> c = Robolectric.buildActivity(NewsRemindSetActivity.class, started).setup();
		CheckBox remind = (CheckBox) c.get().findViewById(R.id.buyer_check_remind);
		assertFalse(remind.isChecked());
		assertTrue(((CheckBox) c.get().findViewById(R.id.buyer_check_notice)).isChecked());
		remind.performClick();
		// The toast and the saved value are checked only after pause, stop and destroy, where this
		// test expects the change to be sent.
		c.pause().stop().destroy();
		awaitToast("买家提醒设置成功!");
		// After the tap the backend's value is true again, matching the preference.
		assertTrue(call("GET", "/app-web/setting/notice", null, token).get("purchaseOverdueNotification").getAsBoolean());
		assertTrue(sp.getValue("purchaseOverdueNotification", false));
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void registrationRefusesAWrongCodeShortInputAndEmojiButKeepsPlainText() {
		cities();
		RegisterPhoneActivity regPhone = launch(RegisterPhoneActivity.class);
		type(regPhone, R.id.et_reg_phone, newPhone());
		click(regPhone, R.id.btn_reg_code);
		awaitToast("验证码已发送，请查收!");
		// A code with a letter in it can never match, so next is refused and nothing is started.
		type(regPhone, R.id.et_reg_code, "000000x");
		click(regPhone, R.id.btn_reg_next);
		awaitToast("验证码错误");
		assertNull(shadowOf(regPhone).getNextStartedActivity());
		RegisterMyinfoActivity info = launch(RegisterMyinfoActivity.class);
		EditText nick = (EditText) info.findViewById(R.id.info_nikname);
		// The emoji between the two plain appends is refused, giving "老王五".
		nick.getText().append("老");
		nick.getText().append("\uD83D\uDE03");
		awaitToast("不支持表情输入");
		nick.getText().append("王五");
		assertEquals("老王五", nick.getText().toString());
		// A five-character password is refused first; with a six-character one, the one-character
		// nickname is refused.
		type(info, R.id.info_pwd, "12345");
		click(info, R.id.btn_next);
		awaitToast("密码长度小于6");
		type(info, R.id.info_nikname, "老");
		type(info, R.id.info_pwd, "123456");
		click(info, R.id.btn_next);
		awaitToast("昵称长度小于2");
	}

	@Test
	public void registrationDetailsOpenBeforeTheCityListArrivesAndItsPickerPicksNoPlace() {
		// Deleting the saved list before launch shows the details screen still opens and its
		// picker leaves the place text unchanged.
		cityList().delete();
		RegisterMyinfoActivity info = launch(RegisterMyinfoActivity.class);
		String place = text(info, R.id.tv_place);
		click(info, R.id.tv_place_layout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.area_wheel_ok).performClick();
		assertEquals(place, text(info, R.id.tv_place));
	}

	@Test
	public void passwordChangedFromTheProfileChecksItsInputAndEndsTheSession() {
		String token = signIn(1), phone = SharePreferenceUtil.getInstance().getValue("name", null);
		MyinfosActivity info = profile();
		click(info, R.id.rl_chpasswd);
		ChangePwdActivity change = next(info, ChangePwdActivity.class);
		// From the profile the phone field is already filled with the account's number.
		assertEquals(phone, text(change, R.id.et_pwd_phone));
		click(change, R.id.btn_pwd_code);
		NewPwdSettingActivity newPwd = verify(change, phone);
		type(newPwd, R.id.confirm_pwd, "newpass1");
		// A mismatch is refused, then a matching but five-letter password.
		type(newPwd, R.id.confirm_pwd_again, "newpass2");
		click(newPwd, R.id.complete);
		awaitToast("两次输入的密码不一致");
		type(newPwd, R.id.confirm_pwd, "short");
		type(newPwd, R.id.confirm_pwd_again, "short");
		click(newPwd, R.id.complete);
		awaitToast("密码至少为6位");
		type(newPwd, R.id.confirm_pwd, "newpass1");
		type(newPwd, R.id.confirm_pwd_again, "newpass1");
		click(newPwd, R.id.complete);
		LoginActivity again = next(newPwd, LoginActivity.class);
		assertEquals(phone, text(again, R.id.et_user));
		// A successful change closes the profile, makes the backend refuse the old token and lets
		// the new password log in.
		assertTrue(info.isFinishing());
		assertFalse(signedIn(token));
		login(phone, "newpass1");
	}

	@Test
	public void addressPickedForACallerComesBackWithAllItsParts() {
		String token = signIn(1);
		String id = address(token, "张三");
		// The for_result extra makes a row tap return the address instead of opening anything.
		AddressActivity list = launch(AddressActivity.class, new Intent().putExtra("for_result", true));
		ListView lv = (ListView) list.findViewById(R.id.lv_adressinfo);
		await(() -> rows(lv) == 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent res = shadowOf(list).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(Long.parseLong(id), res.getLongExtra("id", 0));
		// All six parts joined must equal the fields address() posted.
		assertEquals("张三13900000000江苏省南京市鼓楼区中山路1号", res.getStringExtra("name") + res.getStringExtra("phone")
				+ res.getStringExtra("province") + res.getStringExtra("city") + res.getStringExtra("county") + res.getStringExtra("street"));
	}

	@Test
	public void startFetchesTheCityListAgainWhenTheSavedOneIsBroken() throws IOException {
		File cities = cityList();
		cities.getParentFile().mkdirs();
		// "[broken" is not valid JSON; launching the splash must fetch the list again until it
		// contains 徐汇区.
		Files.write(cities.toPath(), "[broken".getBytes(StandardCharsets.UTF_8));
		launch(MyspalshActivity.class);
		await(() -> read(cities).contains("徐汇区"));
	}

	// ---- helpers ----

	/** The buyer's home, then the profile from its menu's account row. */
	private static MyinfosActivity profile() {
		BuyerActivity home = launch(BuyerActivity.class);
		click(home, R.id.main_rl_account);
		return next(home, MyinfosActivity.class);
	}

	/** From ChangePwd (code sent): the phone code typed on PhoneVerification, on to NewPwdSetting. */
	private static NewPwdSettingActivity verify(Activity change, String phone) {
		// ChangePwd must already have sent a code, as the first code read here is compared with
		// the resent one.
		PhoneVerificationActivity verify = next(change, PhoneVerificationActivity.class);
		String first = server.lastCode(phone);
		click(verify, R.id.get_vertification_cap);
		// Waiting for a code different from the first proves the resend asked for a new one.
		await(() -> !first.equals(server.lastCode(phone)));
		// A wrong code is tried first and refused before the latest code is typed.
		type(verify, R.id.edit_cap, "1");
		click(verify, R.id.phone_next);
		awaitToast("验证码错误");
		type(verify, R.id.edit_cap, server.lastCode(phone));
		click(verify, R.id.phone_next);
		return next(verify, NewPwdSettingActivity.class);
	}

	/** Taps the avatar view, picks the device's first photo and hands back the cropped square. */
	private static void pickAvatar(Activity caller, int id) {
		click(caller, id);
		CustomphotoAilumActivity picker = next(caller, CustomphotoAilumActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		// photos(1) gives two cells; cell 1 is the photo p0.
		await(() -> rows(grid) == 2);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent crop = shadowOf(picker).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath().endsWith("/p0.jpg"));
		// The crop's result, a 320 by 320 bitmap under "data", is fed back to the picker, whose
		// own result then goes to the caller.
		shadowOf(picker).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		returnTo(caller, picker);
	}

	/** Hands the result that {@code child} finished with back to {@code parent}. */
	private static void returnTo(Activity parent, Activity child) {
		// The child's own intent stands as the request that gets the answer.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static File cityList() {
		return new File(BaseConst.BeeNiuCITY_PATH + "citylist.json");
	}

	/** The city list, fetched as the app does at start. */
	private static void cities() {
		// Launching the splash starts the city list fetch; the await ends when the file exists.
		launch(MyspalshActivity.class);
		await(() -> cityList().exists());
	}

	/** Opens the area wheels with the view that shows them and takes the picked area. */
	private static void pickArea(Activity a, int id) {
		click(a, id);
		// OK is pressed without turning the wheels, so the area taken is the one they start on.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.area_wheel_ok).performClick();
	}

	/** n JPEG photos on the device, listed by the media store (newest last). */
	private static String[] photos(int n) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cursor has only the DATA column, the file path of each photo.
		MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		String[] paths = new String[n];
		for (int i = 0; i < n; i++) {
			File f = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".jpg");
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Each photo is a 40 by 40 bitmap written as JPEG at quality 90 under DCIM as
				// p0.jpg, p1.jpg and so on.
				Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// The path is stored in the answer and added as the cursor's row in one step, so both
			// keep the same order.
			rows.addRow(new Object[] { paths[i] = f.getPath() });
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				// Every query answers the same cursor, whatever the uri, projection or selection.
				return rows;
			}

			public String getType(Uri u) {
				return null;
			}

			public Uri insert(Uri u, ContentValues v) {
				return null;
			}

			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		return paths;
	}

	/** The rows a list shows once it has laid out (a frame on the main looper's clock). */
	private static int rows(ViewGroup v) {
		// Layout runs on the main looper, so 20ms are idled before the children are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return v.getChildCount();
	}

	private static View rowOf(ListView lv, String name) {
		// Only rows laid out on screen are searched, by the name they show.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (((TextView) lv.getChildAt(i).findViewById(R.id.tv_name_address)).getText().toString().equals(name))
				return lv.getChildAt(i);
		// fail throws, so the null return is never reached.
		fail("no row for " + name);
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String read(File f) {
		try {
			// A file not yet written reads as "", so an await on its contents keeps polling.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static JsonObject login(String phone, String password) {
		JsonObject b = new JsonObject();
		b.addProperty("username", phone);
		b.addProperty("password", password);
		// Logs in on the backend with no token and answers its JSON.
		return call("POST", "/app-web/login", b.toString(), null);
	}

	/** Whether the backend still takes the token. */
	private static boolean signedIn(String token) {
		try {
			// A refused token is taken to be the IllegalStateException caught below.
			call("GET", "/app-web/members", null, token);
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private static JsonObject brief(String id) {
		// The brief is read without a token.
		return call("GET", "/app-web/account/" + id + "/briefInfo", null, null);
	}

	/** Adds an address on the backend for the account; answers its id. */
	private static String address(String token, String name) {
		JsonObject b = new JsonObject();
		b.addProperty("consignee", name);
		b.addProperty("phone", "13900000000");
		b.addProperty("province", "江苏省");
		b.addProperty("city", "南京市");
		b.addProperty("county", "鼓楼区");
		b.addProperty("street", "中山路1号");
		// Every address posted here has the same phone and place; only the consignee differs.
		return call("POST", "/app-web/addresses/add", b.toString(), token).get("id").getAsString();
	}
}
