// Stand-in for the platform's marker of authentications made for a service account.
package com.torneno.security.auth;

public interface ServiceAccountAuthable {
}
