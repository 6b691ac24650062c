// Stand-in backend (see Backend): the debug activation codes that turn the app's debug log on (OpenDebugActivity,
// api user/check_activation_code). Codes are issued here and printed to the log, like SMS codes; one is issued when
// the stand-in starts, and a test's own call issues more. A code is good once.
package com.lornelia.standin;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.lornelia.standin.Backend.reply;

public class DebugDesk {
    private final Backend backend;
    private final Set<String> codes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    DebugDesk(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.routeSigned("api.example", "api/index.php/user/check_activation_code", this::check);
        issue();
    }

    private synchronized Object check(Map<String, String> form) {
        return codes.remove(form.get("code")) ? reply(true, 10000, "", null) : reply(false, 10001, "激活码无效", null);
    }

    /** A new activation code, printed to the log. */
    public synchronized String issue() {
        String code = String.format("%08d", random.nextInt(100000000));
        codes.add(code);
        Backend.log("debug activation code: " + code);
        return code;
    }
}
