/*
 * Entry point for AWS Lambda. The constructor builds one BotProcessor and registers its handlers
 * once per handler instance. Each call then builds a fresh response, logger, storage handler and
 * BotContext before passing the request to invokeHandler. Failures during a call are caught and
 * reported in the response body rather than thrown to the runtime.
 */
package io.evrilor.developer.events.aws;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;

import io.evrilor.developer.BotLogger;
import io.evrilor.developer.BotProcessor;
import io.evrilor.developer.BotRequest;
import io.evrilor.developer.BotResponse;
import io.evrilor.developer.bot.context.BotContext;
import io.evrilor.developer.db.DBHandler;
import io.evrilor.developer.db.DynamoDBHandler;
import io.evrilor.developer.db.S3DBHandler;

public class AWSLambdaApp implements RequestHandler<BotRequest, BotResponse> {
    
    private BotProcessor botProcessor = null;

    public AWSLambdaApp() {
        try {
            botProcessor = new BotProcessor();
            botProcessor.setAllHandlers();
        } catch (Exception e) {
            System.out.println("Error: AWSHandler - " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Override
    public BotResponse handleRequest(BotRequest request, Context context) {
        BotResponse response = new BotResponse();
        // The bot name in the request params takes precedence; the context's botname is used only
        // when params has no botname entry.
        String botName = (request.params.get("botname") != null) ? request.params.get("botname") : request.context.botname;
        BotLogger logger = new BotLogger(context.getLogger(), botName);
        logger.log("Bot Event:\n" + request.toJson());

        try {
            DBHandler botDB;
            // Setting the db_appname environment variable selects S3 storage; otherwise DynamoDB
            // is used.
            if(System.getenv("db_appname") != null)
                botDB = new S3DBHandler(request);
            else
                botDB = new DynamoDBHandler(request);
            BotContext botContext = new BotContext(response, logger, botDB);
            botProcessor.invokeHandler(request, botContext);
        }
        catch (Exception e) {
            logger.error(e);
            String errMsg = e.getMessage();
            // Falls back to the cause's message when the exception has none, as with a reflection
            // wrapper exception whose own message is null.
            response.body = "Error: " + (errMsg == null && e.getCause() != null ? e.getCause().getMessage() : errMsg);
        }

        return response;
    }
}
