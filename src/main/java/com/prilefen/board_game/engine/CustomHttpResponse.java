/*
 * Holds a status code and message; only the constructor sets them and the two getters read them
 * back.
 */
package com.prilefen.board_game.engine;

public class CustomHttpResponse {

    public CustomHttpResponse(int status, String message){
        this.statusCode = status;
        this.message = message;
    }
    private int statusCode = 0;
    private String message = "";


    public int getStatusCode(){
        return statusCode;
    }

    public String getStatusMessage(){
        return message;
    }
}
