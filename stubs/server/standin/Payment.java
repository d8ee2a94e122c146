/*
 * Stand-in server calls (see StandInServer): cards, wallet and payments.
 */
package standin;

class Payment {

    static void install(StandInServer server) {
    }
}
