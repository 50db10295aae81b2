package com.jd.sentry;

public final class R {
    
    private R() {
        
    }

    public static final class string {
        
        private string() {
            
        }
        public static final int aes_seed = 0x7f0e003d;
        public static final int privateKeyP2 = 0x7f0e012f;
        public static final int jdsdk_name = 0x7f0e00c2;

    }
}
