/*
 * Removes the given users from a group. Argument parsing, user creation and error wrapping come
 * from TestModifyGroupMembership.
 */
package com.torneno.apikey.functions.test;

import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public class TestRemoveUsersFromGroup extends TestModifyGroupMembership {
    private static final String REACTION_KEY = "test.removeUsersFromGroup";

    public TestRemoveUsersFromGroup(
            ApiKeyServiceProvider apiKeyServiceProvider, UserService userService) {
        super(apiKeyServiceProvider, userService);
    }

    @Override
    public String getKey() {
        return REACTION_KEY;
    }

    @Override
    public void modifyGroup(String[] usernames, Long groupId)
            throws InvalidGroupException, PrivilegeException {
        // activate ensures these users exist even though they are being removed, so unknown names
        // are created before the removal.
        extendedGroupService.removeMemberUsers(usernames, groupId);
    }
}
