package io.evrilor.example;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.evrilor.developer.BotRequest;
import io.evrilor.developer.BotResponse;
import io.evrilor.developer.events.aws.AWSLambdaApp;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the AWS Lambda host, which can't be had here, doing its part and no more: binds the
 * event in the JSON file given to a BotRequest, calls AWSLambdaApp with a Context whose logger
 * prints, and prints the returned BotResponse as JSON.
 */
public class LambdaHost {

    public static void main(String[] args) throws Exception {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        BotRequest request = mapper.readValue(new File(args[0]), BotRequest.class);

        LambdaLogger logger = new LambdaLogger() {
            public void log(String message) {
                System.out.println(message);
            }
            public void log(byte[] message) {
                System.out.println(new String(message, StandardCharsets.UTF_8));
            }
        };
        Context context = (Context) Proxy.newProxyInstance(LambdaHost.class.getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, methodArgs) -> method.getName().equals("getLogger") ? logger : null);

        BotResponse response = new AWSLambdaApp().handleRequest(request, context);
        System.out.println(response.toJson());
    }
}
