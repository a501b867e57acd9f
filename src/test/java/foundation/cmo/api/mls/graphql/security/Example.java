/*
 * Builds a GraphQL engine whose operations come from an MUserService singleton, with the service's
 * getString resolving interpolated text. It then runs the activeUser query once before and once
 * after each login placed in Spring Security's context.
 */
package foundation.cmo.api.mls.graphql.security;

import foundation.cmo.api.mls.graphql.security.dto.MUser;
import foundation.cmo.api.mls.graphql.security.dto.MUserDetails;
import foundation.cmo.api.mls.graphql.security.services.MUserService;

import graphql.GraphQL;
import io.leangen.graphql.GraphQLSchemaGenerator;

import java.util.List;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

// The GraphQL host's part, as a caller hosts this library: a schema from MUserService, then the activeUser query.
public class Example {

    /**
     * Shared by main and the tests; it asks only for activeUser's username.
     */
    public static final String QUERY = "{ activeUser { username } }";

    public static GraphQL graphQL(final MUserService service) {
        return GraphQL.newGraphQL(new GraphQLSchemaGenerator()
            .withOperationsFromSingleton(service)
            .withStringInterpolation(service::getString)
            .generate()).build();
    }

    // As a caller's login would: the user's MUserDetails becomes the authenticated principal.
    public static void login(final String username) {
        final MUser user = new MUser();
        user.setUsername(username);
        // The token carries no credentials and no authorities, and it replaces whatever this
        // thread's context held before.
        SecurityContextHolder.getContext().setAuthentication(
            UsernamePasswordAuthenticationToken.authenticated(new MUserDetails(user), null, List.of()));
    }

    public static void main(final String[] args) {
        // The first run happens before any login, so activeUser comes back null, as the test
        // checks.
        final GraphQL graphQL = graphQL(new MUserService());
        System.out.println(graphQL.execute(QUERY).toSpecification());
        // Each argument replaces the previous user, so each printed result shows that argument's
        // username.
        for (final String username : args) {
            login(username);
            System.out.println(graphQL.execute(QUERY).toSpecification());
        }
    }

}
