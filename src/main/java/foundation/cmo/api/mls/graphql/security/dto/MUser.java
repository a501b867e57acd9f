/*
 * Plain holder for a username, read and written through its single accessor pair.
 */
package foundation.cmo.api.mls.graphql.security.dto;

public class MUser {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

}
