/*
 * Stand-in server calls (see StandInServer): the start: company domain, core config, language and colour files, car images.
 */
package standin;

class Start {

    static void install(StandInServer server) {
    }
}
