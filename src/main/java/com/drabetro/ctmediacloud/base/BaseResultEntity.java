package com.drabetro.ctmediacloud.base;

/**
 * Answer of a submit request.
 */
public class BaseResultEntity {
    private ResultData data;

    public BaseResultEntity(ResultData data) {
        this.data = data;
    }

    public ResultData getData() {
        return data;
    }

    public static class ResultData {
        // JSON text of the published record
        private String publish;

        public String getPublish() {
            return publish;
        }
    }
}
