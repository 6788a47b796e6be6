/*
 * Holds the signed-in user's profile as one process-wide instance, created lazily, whose public
 * fields other classes read and write directly. setProfile decrypts the personal text fields of a
 * server Profile with CryptoUtils and passes them, with the remaining fields as given, to
 * populate, which overwrites every profile field. clear drops the instance so the next getInstance
 * starts again from the field defaults.
 */
package com.norremex.android.membership;

import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.LocaleInfo;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.Thumbnails;

import java.util.ArrayList;

public class LoginInfo {
	private final static String TAG = "LogInInfo";
	private static LoginInfo instance = null;

	public ArrayList<Thumbnails> thumbnails;
	public String name;
	public String email;
	public String birthday;
	public String gender;
	public String mobileNo;
	public String userId;
	private boolean loggedIn = false;
	public LocaleInfo countryLocale = null;
	public LocaleInfo phoneLocale = null;
	public String uno = "";
	public String pinYn = "";
	public String pwdTempYn = "";
	public String joinType;
	/**
	 * Four slots, all null until a caller fills them.
	 */
	public String[] tokens = new String[4];

	public static LoginInfo getInstance() {
		if (instance == null) {
			instance = new LoginInfo();
		}
		return instance;
	}

	private LoginInfo() {
	}

	public static void clear() {
		instance = null;
	}


	public void populate(ArrayList<Thumbnails> thumbnails, String name, String email, String birthday, String gender, String mobileNo, String userId, String uno, LocaleInfo countryLocale, LocaleInfo phoneLocale, String joinType, String pinYn, String pwdTempYn) {
		this.thumbnails = thumbnails;
		this.name = name;
		this.email = email;
		this.birthday = birthday;
		this.gender = gender;
		this.mobileNo = mobileNo;
		this.userId = userId;
		this.uno = uno;
		this.countryLocale = countryLocale;
		this.phoneLocale = phoneLocale;
		this.joinType = joinType;
		this.pinYn = pinYn;
		this.pwdTempYn = pwdTempYn;
	}

	/**
	 * name, email, birthday, gender, mobileNo and userId are decrypted; thumbnails, uno, locales,
	 * joinType, pinYn and pwdTempYn are copied as they are. A null profile leaves every field
	 * unchanged.
	 */
	public void setProfile(Profile profile) {
		if (profile != null) {
			populate(profile.thumbnails, CryptoUtils.decrypt(profile.name), CryptoUtils.decrypt(profile.email),
					CryptoUtils.decrypt(profile.birthday),
					CryptoUtils.decrypt(profile.gender), CryptoUtils.decrypt(profile.mobileNo), CryptoUtils.decrypt(profile.userId), profile.uno, profile.countryLocale, profile.phoneLocale, profile.joinType, profile.pinYn, profile.pwdTempYn);
		}
	}

	/**
	 * Set true only by markLoggedIn, which ConfirmEmailFragment calls after a confirmed email.
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	public void setPinYn(String pinYn) {
		this.pinYn = pinYn;
	}

	public void markLoggedIn(){
		loggedIn = true;
	}
	/**
	 * After clear, the next getInstance returns a fresh instance with default fields; loggedIn is
	 * also reset on this instance for any caller still holding it.
	 */
	public void logout(){
		// static 필드 초기화
		clear();
		loggedIn = false;
	}
}
