// Stand-in for the MoEngage in-app module's evaluation results.
package com.moengage.inapp.model.enums;

public enum EvaluationResult {
    SUCCESS, BLOCKED_ON_SCREEN, GLOBAL_DELAY, EXPIRY, INVALID_SCREEN, INVALID_CONTEXT, PERSISTENT, MAX_COUNT,
    CAMPAIGN_DELAY
}
