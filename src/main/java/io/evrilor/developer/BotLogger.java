/*
 * Writes each line with a prefix of the bot name in brackets, to the Lambda logger when one was
 * given and otherwise to standard output for log and standard error for error. The no-arg
 * constructor leaves the bot name null, so its lines start with "[null] | ".
 */
package io.evrilor.developer;

import com.amazonaws.services.lambda.runtime.LambdaLogger;

public class BotLogger {
    
	private LambdaLogger logger = null;
    private String botName = null;
    
    public BotLogger() {
    	
    }
    
    public BotLogger(String botName) {
    	this.botName = botName;
    }
    
    public BotLogger(LambdaLogger logger, String botName) {
    	this.logger = logger;
    	this.botName = botName;
    }
    
    /**
     * Example: botName "echo" and message "hi" give the line "[echo] | hi".
     */
    public void log(String message) {
		if(logger != null) {
			logger.log("[" + botName + "] | " + message);
		} else {
			System.out.println("[" + botName + "] | " + message);
		}
	}
    
    /**
     * The cause's message and stack are written, or the exception's own when it has no cause.
     */
    public void error(Exception e) {
    	if(logger != null) {
	        // Only one level is unwrapped: a cause's own cause is not followed, and each stack
	        // frame is written as its own tab-indented line.
	        Throwable cause = (e.getCause() != null) ? e.getCause() : e;
	        logger.log("[" + botName + "] | " + cause.getMessage());
	        StackTraceElement[] stackTraceCause = cause.getStackTrace();
	        for(int i=0; i<stackTraceCause.length; i++) {
	            logger.log("[" + botName + "] | \t" + stackTraceCause[i].toString());
	        }
        } else {
        	Throwable cause = (e.getCause() != null) ? e.getCause() : e;
	        System.err.println("[" + botName + "] | " + cause.getMessage());
	        StackTraceElement[] stackTraceCause = cause.getStackTrace();
	        for(int i=0; i<stackTraceCause.length; i++) {
	            System.err.println("[" + botName + "] | \t" + stackTraceCause[i].toString());
	        }
        }
    }
}
