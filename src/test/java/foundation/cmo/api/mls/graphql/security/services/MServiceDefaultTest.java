/*
 * Tests MUserService through Example's schema and directly. The tests cover the activeUser query
 * before and after login, cloneObject filling a target from a repository finder, message lookup by
 * key, and publish returning its default value first.
 */
package foundation.cmo.api.mls.graphql.security.services;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import foundation.cmo.api.mls.graphql.security.Example;

import graphql.GraphQL;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.context.SecurityContextHolder;

import reactor.core.publisher.Flux;

class MServiceDefaultTest {

    private final MUserService service = new MUserService();

    @Test
    void activeUserIsNullUntilSomeoneLogsIn() {
        final GraphQL graphQL = Example.graphQL(service);
        assertEquals("{data={activeUser=null}}", graphQL.execute(Example.QUERY).toSpecification().toString());
        // Login sets a thread-wide context; the finally clears it so later tests on this thread
        // start unauthenticated.
        try {
            Example.login("ana");
            assertEquals("{data={activeUser={username=ana}}}", graphQL.execute(Example.QUERY).toSpecification().toString());
        } finally {
            SecurityContextHolder.clearContext();
        }
    }

    /**
     * Package-private fields let the assertions read back what cloneObject wrote.
     */
    static class Account {

        String username;
        String name;

        Account(final String username, final String name) {
            this.username = username;
            this.name = name;
        }

    }

    static class Repository {

        public Optional<Account> findByUsername(final String username) {
            // Empty for eve, so a test can see nothing copied when the finder finds nothing; any
            // other name yields an account named Ana.
            return "eve".equals(username) ? Optional.empty() : Optional.of(new Account(username, "Ana"));
        }

        public Account findByName(final String name) {
            return new Account("bob", name);
        }

    }

    @Test
    void cloneObjectCopiesWhatTheFinderReturns() {
        // ana has a username, findByUsername returns Account(ana, Ana), and so the name Ana lands
        // in optional.
        final Account optional = new Account("ana", null);
        service.cloneObject("findByUsername", new Repository(), optional);
        assertEquals("Ana", optional.name);
        // findByName gets Bob and returns Account(bob, Bob), so username becomes bob; the finder
        // need not return Optional.
        final Account plain = new Account(null, "Bob");
        service.cloneObject("findByName", new Repository(), plain);
        assertEquals("bob", plain.username);
        final Account empty = new Account("eve", null);
        service.cloneObject("findByUsername", new Repository(), empty);
        final Account noKey = new Account(null, null);
        // The repository would answer a null username with Ana, yet the assertion expects noKey's
        // name to stay null.
        service.cloneObject("findByUsername", new Repository(), noKey);
        assertNull(empty.name);
        assertNull(noKey.name);
    }

    @Test
    void messagesComeFromTheBundle() {
        assertEquals("activeUser", service.getString("query.active.user"));
        // An unknown key comes back unchanged instead of failing.
        assertEquals("no.such.key", service.getString("no.such.key"));
        // assertNotTrue throws when its condition is true, using the looked-up text as message.
        assertEquals("activeUser", assertThrows(Exception.class, () -> service.assertNotTrue(true, "query.active.user")).getMessage());
        assertDoesNotThrow(() -> service.assertNotTrue(false, "query.active.user"));
    }

    @Test
    void publishSendsTheDefaultValueFirst() {
        // blockFirst takes only the first element, which must be the default value passed in for
        // some-id.
        assertEquals("hello", Flux.from(service.publish(String.class, "some-id", "hello")).blockFirst());
    }

}
