/*
 * Declares a lookup that resolves an MUser from a username.
 */
package foundation.cmo.api.mls.graphql.security.services;

import foundation.cmo.api.mls.graphql.security.dto.MUser;

public interface IMUserDetails {

    MUser getUserFromUsername(final String username);

}
