/*
 * Stand-in server calls (see StandInServer): sign-up, log in, forgot password, pages and log out.
 */
package standin;

class Account {

    static void install(StandInServer server) {
    }
}
