package server;

/** Server replacement: a refused request, answered with a non-zero STCODE and a readable STMSG. */
final class Fail extends RuntimeException {
    final String code;

    Fail(String msg) {
        this("1", msg);
    }

    Fail(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
