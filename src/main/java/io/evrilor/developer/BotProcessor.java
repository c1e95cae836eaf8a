/*
 * Loads the bot class named in a classpath properties file and creates one instance of it. It then
 * finds the bot's public handler methods by annotation and sends each request to one of them. The
 * constructor must run first, then setAllHandlers, then invokeHandler. If setAllHandlers is never
 * called, every handler field stays null and invokeHandler calls nothing. The five Method fields
 * are the shared state between the scan and the dispatch.
 */
package io.evrilor.developer;

import io.evrilor.developer.annotations.OnEvent;
import io.evrilor.developer.annotations.OnFile;
import io.evrilor.developer.annotations.OnHttpEndPointRequest;
import io.evrilor.developer.annotations.OnImage;
import io.evrilor.developer.annotations.OnMessage;
import io.evrilor.developer.bot.context.BotContext;
import io.evrilor.developer.bot.input.EventInput;
import io.evrilor.developer.bot.input.FileInput;
import io.evrilor.developer.bot.input.HttpEndPointRequestInput;
import io.evrilor.developer.bot.input.ImageInput;
import io.evrilor.developer.bot.input.MessageInput;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public class BotProcessor {

    private Object bot = null;
    private Method msgHandler = null;
    private Method imageHandler = null;
    private Method fileHandler = null;
    private Method eventHandler = null;
    private Method httpEPHandler = null;
    
    /**
     * gsbot-cfg.properties must be on the classpath and name, under evrilor.bot.class, a class
     * with a public no-arg constructor.
     */
    public BotProcessor() throws IOException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        //Get bot class
        Properties config = new Properties();
        // A missing resource gives a null stream, so the load call then fails with a
        // NullPointerException.
        InputStream configStream = BotProcessor.class.getClassLoader().getResourceAsStream("gsbot-cfg.properties");
        config.load(configStream);
        configStream.close();
        String botClass = config.getProperty("evrilor.bot.class");
        // This instance is the target of every later handler call.
        bot = Class.forName(botClass).newInstance();
    }
    
    public void setAllHandlers() throws Exception {
        
        // getMethods returns public methods, including inherited ones, in no fixed order. If two
        // methods carry the same annotation, which one wins is not fixed.
        Method[] methods = bot.getClass().getMethods();
        for (Method method : methods) {
            Annotation[] annos = method.getAnnotations();
            // A method with more than one annotation is skipped, even when one of them is a
            // handler annotation.
            if(annos.length == 1) {
                // The null check keeps the first match found for each annotation type.
                if(msgHandler == null && annos[0] instanceof OnMessage) {
                    msgHandler = method;
                } else if(imageHandler == null && annos[0] instanceof OnImage) {
                    imageHandler = method;
                } else if(fileHandler == null && annos[0] instanceof OnFile) {
                    fileHandler = method;
                } else if(eventHandler == null && annos[0] instanceof OnEvent) {
                    eventHandler = method;
                } else if(httpEPHandler == null && annos[0] instanceof OnHttpEndPointRequest) {
                    httpEPHandler = method;
                }
            }
        }
        
    }
    
    public void invokeHandler(BotRequest request, BotContext botContext) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // A non-null HTTP request with no HTTP handler falls through to the type checks below.
        // Those checks need query and messageobj to be non-null.
        if(request.request != null && httpEPHandler != null) {
            HttpEndPointRequestInput httpEpInput = new HttpEndPointRequestInput(request);
            httpEPHandler.invoke(bot, httpEpInput, botContext);
        } else if(request.query.messageobj.type.equals("msg") && msgHandler != null) {
            MessageInput msgInput = new MessageInput(request);
            msgHandler.invoke(bot, msgInput, botContext);
        } else if(request.query.messageobj.type.equals("event") && eventHandler != null) { 
            EventInput eventInput = new EventInput(request);
            eventHandler.invoke(bot, eventInput, botContext);
        } else if(request.query.messageobj.type.equals("image") && imageHandler != null) {
            ImageInput imageInput = new ImageInput(request);
            imageHandler.invoke(bot, imageInput, botContext);
        } else if(request.query.messageobj.type.equals("file") && fileHandler != null) {
            FileInput fileInput = new FileInput(request);
            fileHandler.invoke(bot, fileInput, botContext);
        }    
    }
}
