package com.drabetro.cloud.api.callback;

public interface PraiseCallback {
}
