/*
 * Wraps one MUser fixed at construction; Example passes it as the authenticated principal.
 */
package foundation.cmo.api.mls.graphql.security.dto;

public class MUserDetails {

    private final MUser user;

    public MUserDetails(final MUser user) {
        this.user = user;
    }

    public MUser getUser() {
        return user;
    }

}
