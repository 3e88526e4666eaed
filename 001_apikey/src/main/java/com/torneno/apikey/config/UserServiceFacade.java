/*
 * Wraps the user, profile and group services used by API key code; the simple lookups pass
 * straight through. createNewServiceAccount builds a UserProfile and creates it, then adds it to
 * the service-account system group, then restricts who may view it. The order matters because the
 * group and security calls name the user by username, so the profile must exist first.
 * findServiceAccounts lists the members of that same group.
 */
package com.torneno.apikey.config;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.ExtendedUserService;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.RoleMap;
import com.torneno.suiteapi.common.Security;
import com.torneno.suiteapi.common.exceptions.DuplicateNameException;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.InvalidNameException;
import com.torneno.suiteapi.common.exceptions.InvalidSupervisorException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.google.common.annotations.VisibleForTesting;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UserServiceFacade {
    /**
     * Bundle and key for the localized last name that getLastName gives every new service account.
     */
    private static final String BUNDLE = "text.java.com.torneno.core.apikey.ConfigureApiKey";
    private static final String RESOURCE = "apikey.serviceAccount.lastName";

    private static final String ROLE_VIEWER = "viewer";

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * This counts random bytes, not characters: Base64 of 16 bytes gives 24 characters, including
     * padding.
     */
    private static final int PASSWORD_SIZE = 16;

    private UserService userService;
    private ExtendedUserService extendedUserService;
    private UserProfileService userProfileService;
    private ExtendedGroupService extendedGroupService;
    private SiteLocaleSettingsProvider localeSettingsProvider;

    public UserServiceFacade(UserService userService,
                             ExtendedUserService extendedUserService,
                             UserProfileService userProfileService,
                             ExtendedGroupService extendedGroupService,
                             SiteLocaleSettingsProvider localeSettingsProvider) {
        this.userService = userService;
        this.extendedUserService = extendedUserService;
        this.userProfileService = userProfileService;
        this.extendedGroupService = extendedGroupService;
        this.localeSettingsProvider = localeSettingsProvider;
    }

    public User getUser(String username) {
        return extendedUserService.getUser(username);
    }

    public Map<Long, String> getUsernamesFromIds(Set<Long> ids) {
        return userService.getUsernamesFromIds(ids);
    }

    public String getUsernameFromId(Long id) {
        return userService.getUsernameFromId(id);
    }

    public void createNewServiceAccount(String username)
    throws InvalidNameException, DuplicateNameException, InvalidSupervisorException, PrivilegeException,
    InvalidGroupException {
        createNewServiceAccount(username, false);
    }

    public void createNewServiceAccount(String username, boolean createAsSysAdmin)
            throws InvalidNameException, DuplicateNameException, InvalidSupervisorException,
                    PrivilegeException, InvalidGroupException {
        UserProfile user = new UserProfile();
        user.setUsername(username);
        user.setFirstName(getFirstName(username));
        user.setLastName(getLastName());
        // The flag only chooses between the sys-admin and basic user types; nothing else about the
        // account differs.
        if (createAsSysAdmin){
            user.setUserTypeId(UserProfile.USER_TYPE_SYS_ADMIN);
        } else {
            user.setUserTypeId(UserProfile.USER_TYPE_BASIC);
        }
        // The random password is neither returned nor kept by this method, so no caller learns it.
        user.setUserPassword(generateThrowawayPassword());

        userProfileService.createUser(user);
        // findServiceAccounts later reads membership in this group.
        extendedGroupService.addMemberUser(username, SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId());
        limitServiceAccountVisibility(username);
    }

    public User[] findServiceAccounts() throws InvalidGroupException, PrivilegeException {
        long serviceAccountGroupId = SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId();
        return extendedGroupService.getMemberUsers(serviceAccountGroupId);
    }

    // Limit service account visibility to Designers
    public void limitServiceAccountVisibility(String username) throws PrivilegeException, InvalidGroupException {
        // The target viewer set is exactly the designer group, held in a one-element array so it
        // can be compared with the stored value.
        Long[] groupIds = { SystemRoleAeImpl.DESIGNER.getGroupId() };
        Security security = extendedUserService.getSecurityForUser(username);
        RoleMap roleMap = security.getNative();
        // The native role map is untyped. A missing viewer role yields null, which counts as
        // different from the target.
        HashMap viewers = ((HashMap) roleMap.get(ROLE_VIEWER));
        Long[] viewerGroups = viewers != null ? ((Long[]) viewers.get("groups")) : null;
        // Arrays.equals compares element by element and in order. A stored [designers] skips the
        // write, while null, [designers, other] or [other] each trigger it. Existing viewer groups
        // are replaced, not merged.
        if (!Arrays.equals(groupIds, viewerGroups)) {
            roleMap.setActorsInRole(ROLE_VIEWER, "groups", groupIds);
            extendedUserService.setSecurityForUser(username, security);
        }
    }

    private byte[] generateThrowawayPassword() {
        byte[] password = new byte[PASSWORD_SIZE];
        RANDOM.nextBytes(password);
        return Base64.getEncoder().encode(password);
    }

    private String getFirstName(String username) {
        // Names up to 35 characters are kept as is. Longer ones are cut to 32 characters plus
        // "...", so a 40-character name becomes its first 32 characters and three dots. A null
        // username throws NullPointerException.
        return username.length() <= 35 ? username : username.substring(0, 32) + "...";
    }

    @VisibleForTesting
    String getLastName() {
        // This uses the site's primary locale, not the creator's, so every service account gets
        // the same last-name text.
        Locale primaryLocale = localeSettingsProvider.get().getPrimaryLocale();
        return ResourceFromBundleAppianInternal.getInternationalizedValue(BUNDLE, RESOURCE, primaryLocale);
    }
}
