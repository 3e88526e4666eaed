/*
 * Base for reaction functions that change a group's membership. activate reads a username list and
 * a group id, ensures the users exist, and then passes both to modifyGroup, which each subclass
 * implements. The group service is taken from the provider once, at construction, and shared with
 * subclasses. Group and privilege errors are rethrown as RuntimeException naming the group id and
 * the concrete class. commit and rollback do nothing.
 */
package com.torneno.apikey.functions.test;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.core.data.DefaultSession;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public abstract class TestModifyGroupMembership extends InternalTestingReactionFunction {
    protected final transient ExtendedGroupService extendedGroupService;
    private final transient UserService userService;

    public TestModifyGroupMembership(ApiKeyServiceProvider apiKeyServiceProvider, UserService userService) {
        this.extendedGroupService = apiKeyServiceProvider.getExtendedGroupService();
        this.userService = userService;
    }

    @Override
    public Value activate(Value[] value) {
        // Exactly two arguments are required: index 0 holds the usernames and index 1 the group
        // id. modifyGroup takes them in that order too.
        ParameterCountException.check(value, 2, 2);
        Long groupId = value[1].longValue();
        String[] usernames = Type.LIST_OF_USERNAME.castStorage(value[0], DefaultSession.getDefaultSession());
        try {
            // Runs before modifyGroup, so the group change finds every user.
            userService.ensureUsersExist(usernames);
            modifyGroup(usernames, groupId);
        } catch (InvalidGroupException | PrivilegeException e) {
            // Only the group id and the subclass name reach the message.
            throw new RuntimeException("Unable to modify group with id " + groupId + ". Debug " + getClass().getSimpleName() + " to determine the root issue");
        }
        return Value.TRUE;
    }

    @Override
    public void commit(Value[] args, Value result) {
    }

    @Override
    public void rollback(Value[] args, Value result) {
    }

    /**
     * Subclasses apply their membership change here. By then every name in usernames is known to
     * exist as a user.
     */
    public abstract void modifyGroup(String[] usernames, Long groupId) throws InvalidGroupException, PrivilegeException;
}
