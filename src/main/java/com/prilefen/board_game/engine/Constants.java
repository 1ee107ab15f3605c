/*
 * Shared numeric constants; DAY_SECONDS turns day counts into time in DailyBonusScheduler.
 */
package com.prilefen.board_game.engine;

public class Constants {
    public static final int FRAUD_RESPONSE_CODE = 420;
    public static final int IO_EXCEPTION_STATUSCODE = 1;

    public static final int DAY_SECONDS = 86400;

}
