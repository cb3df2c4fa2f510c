/*
 * Process-wide cache of per-user OAuth tokens, token info and application details, each in its own
 * map keyed by user name. Storing token info also registers a derived User with the OS utility's
 * local users, and deleting or clearing removes those entries too, so the maps and that list
 * change together. Roaming reads first check that a token file exists on disk; if it is gone,
 * every entry for the user is dropped and null is returned.
 */
package com.dranotia.lpmc.universal.commons.network.authentication;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.mse.lpm.domain.api.v3.users.User;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.UUID;

public class TokenCache {

	private static TokenCache instance = null;

	private final HashMap<String, OauthToken> userTokenMap;
	private final HashMap<String, TokenInfo> userTokenInfoMap;
	private final HashMap<String, AppTokenInfoDetails> appTokenInfoDetailsMap;

	private TokenCache() {
		super();
		userTokenMap = new HashMap<>();
		userTokenInfoMap = new HashMap<>();
		appTokenInfoDetailsMap = new HashMap<>();
	}

	/**
	 * Synchronized so that concurrent first calls create only one cache.
	 */
	public static synchronized TokenCache getInstance() {
		if (instance == null) {
			instance = new TokenCache();
		}
		return instance;
	}

	public void setToken(String user, OauthToken token) {
		userTokenMap.put(user, token);
	}

	public void setTokenInfo(String user, TokenInfo tokenInfo) {
		// The map is written before parsing, so a null or malformed owner id makes UUID.fromString
		// throw after the info is already cached and before the local user is added.
		userTokenInfoMap.put(user, tokenInfo);

		User userInfo = new User();
		userInfo.setIdentityId(UUID.fromString(tokenInfo.resource_owner_id));
		userInfo.setOrganizationId(UUID.fromString(tokenInfo.resource_owner_organization_id));
		userInfo.setIdentityEmail(tokenInfo.email);

		OSUtility.getInstance().addLocalUser(user, userInfo);
	}

	public void setAppTokenInfoDetails(String user, AppTokenInfoDetails tokenInfo) {
		appTokenInfoDetailsMap.put(user, tokenInfo);
	}

	public OauthToken getToken(String user, boolean isRoaming) {
		// A missing token file under the user's roaming token path clears all three maps and the
		// local user for that user, not just this token.
		if (isRoaming && !Files.exists(Paths.get(OSUtility.getInstance().getTokenPath(user, true) + "/token"))) {
			deleteUserToken(user);
			return null;
		}
		return userTokenMap.get(user);
	}

	public TokenInfo getTokenInfo(String user, boolean isRoaming) {
		if (isRoaming && !Files.exists(Paths.get(OSUtility.getInstance().getTokenPath(user, true) + "/token"))) {
			deleteUserToken(user);
			return null;
		}
		return userTokenInfoMap.get(user);
	}

	public AppTokenInfoDetails getAppTokenInfoDetails(String user) {
		return appTokenInfoDetailsMap.get(user);
	}

	public void deleteUserToken(String user) {
		userTokenMap.remove(user);
		userTokenInfoMap.remove(user);
		appTokenInfoDetailsMap.remove(user);
		OSUtility.getInstance().getLocalUsers().remove(user);
	}

	public void clear() {
		userTokenMap.clear();
		userTokenInfoMap.clear();
		appTokenInfoDetailsMap.clear();
		OSUtility.getInstance().getLocalUsers().clear();
	}

}
