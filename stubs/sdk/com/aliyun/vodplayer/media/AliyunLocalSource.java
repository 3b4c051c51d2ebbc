// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer, not served by any registry):
// the source of a local video file.
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {

    private final String source;

    private AliyunLocalSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "AliyunLocalSource{source=" + source + "}";
    }

    public static class AliyunLocalSourceBuilder {

        private String source;

        public void setSource(String source) {
            this.source = source;
        }

        public AliyunLocalSource build() {
            return new AliyunLocalSource(source);
        }
    }
}
