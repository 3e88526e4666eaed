/*
 * Deletes each named user in turn. A failure on one user is printed and skipped, and the function
 * always returns true.
 */
package com.torneno.apikey.functions.test;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.security.user.service.UserService;

public class DeleteUsersInternalTestFunction extends InternalTestingReactionFunction {

    private static final String REACTION_KEY = "test.deleteUsers";
    private final transient UserService userService;

    public DeleteUsersInternalTestFunction(UserService userService) {
        this.userService = userService;
    }

    @Override
    public String getKey() {
        return REACTION_KEY;
    }

    @Override
    public Value activate(Value[] value) {
        // Exactly one argument is required.
        ParameterCountException.check(value, 1, 1);
        // The argument's stored value must already be a String array; anything else throws
        // ClassCastException here.
        String[] usernames = (String[]) value[0].getValue();
        for(String username : usernames) {
            // Errors are caught per user so the rest are still deleted. The result is TRUE even if
            // every delete fails.
            try {
                userService.deleteUser(username);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Value.TRUE;
    }
}
