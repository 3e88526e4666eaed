// Stand-in for the platform's role map: for each role, the actors (users, groups) that hold it.
package com.torneno.suiteapi.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RoleMap {
  private final Map<String, HashMap<String, Object>> roles = new HashMap<>();

  public Object get(String role) {
    return roles.get(role);
  }

  public void setActorsInRole(String role, String actorKind, Long[] actorIds) {
    roles.computeIfAbsent(role, r -> new HashMap<>()).put(actorKind, actorIds.clone());
  }

  RoleMap copy() {
    RoleMap copy = new RoleMap();
    roles.forEach((role, actors) -> actors.forEach((kind, ids) -> copy.setActorsInRole(role, kind, (Long[]) ids)));
    return copy;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder("{");
    roles.forEach((role, actors) -> actors.forEach((kind, ids) ->
        text.append(text.length() > 1 ? ", " : "").append(role).append(' ').append(kind).append('=').append(Arrays.toString((Long[]) ids))));
    return text.append('}').toString();
  }
}
