/*
 * Exposes a GraphQL query that returns the authenticated user, or null when none can be resolved.
 */
package foundation.cmo.api.mls.graphql.security.services;

import foundation.cmo.api.mls.graphql.security.dto.MUser;

import io.leangen.graphql.annotations.GraphQLQuery;

public class MUserService extends MServiceDefault {

    @GraphQLQuery(name = "${query.active.user}")
    public MUser getUserActive() {
        return getUser();
    }

}
