package com.mivorio.dev854418.app973990;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestCodes {
    private static final AtomicInteger lastCode = new AtomicInteger();

    // A request code no other PendingIntent of this process uses
    static int next() {
        return lastCode.incrementAndGet();
    }
}
