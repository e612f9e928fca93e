/*
 * Keeps the page-side bridge as one JavaScript string for the app to inject; the Java class only
 * stores the text, and all the exchange logic runs in the page.
 */
package com.zallarix.zmgamesdk.core.misc;

/**
 * The page side of the web bridge, injected into each loaded page. It defines
 * window.WebViewJavascriptBridge (init, registerHandler, callHandler, send) and fires the
 * "WebViewJavascriptBridgeReady" event. The page asks the app to fetch its queue through
 * "yy://__QUEUE_MESSAGE__/" and hands the queue back as "yy://return/_fetchQueue/<json>"; the app
 * calls _handleMessageFromNative with each message for the page.
 */
public class BridgeScripts {
    /**
     * The early return keeps a second injection from replacing a live bridge and losing its queue
     * and pending callbacks. Each queue() call only points the hidden iframe at the queue URL, and
     * one _fetchQueue then drains every message queued so far. A callback is kept under an id such
     * as js_cb_3_<time> and is called once, then deleted, when a native message returns that id as
     * responseId. A native message with a callbackId gets a respond function that queues the
     * reply, and goes to the handler named by handlerName, else the one given to init, else
     * nowhere.
     */
    public static String bridgeScript = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var sendQueue = [];"
            + "var handlers = {};"
            + "var callbacks = {};"
            + "var uid = 1;"
            + "var frame = document.createElement('iframe');"
            + "frame.style.display = 'none';"
            + "document.documentElement.appendChild(frame);"
            + "function queue(message, callback) {"
            + "  if (callback) {"
            + "    var id = 'js_cb_' + (uid++) + '_' + new Date().getTime();"
            + "    callbacks[id] = callback;"
            + "    message.callbackId = id;"
            + "  }"
            + "  sendQueue.push(message);"
            + "  frame.src = 'yy://__QUEUE_MESSAGE__/';"
            + "}"
            + "var bridge = {"
            + "  init: function(messageHandler) { bridge._messageHandler = messageHandler; },"
            + "  registerHandler: function(name, handler) { handlers[name] = handler; },"
            + "  callHandler: function(name, data, callback) { queue({handlerName: name, data: data}, callback); },"
            + "  send: function(data, callback) { queue({data: data}, callback); },"
            + "  _fetchQueue: function() {"
            + "    var json = JSON.stringify(sendQueue);"
            + "    sendQueue = [];"
            + "    frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(json);"
            + "  },"
            + "  _handleMessageFromNative: function(json) {"
            + "    var message = JSON.parse(json);"
            + "    if (message.responseId) {"
            + "      var callback = callbacks[message.responseId];"
            + "      delete callbacks[message.responseId];"
            + "      if (callback) { callback(message.responseData); }"
            + "      return;"
            + "    }"
            + "    var respond = function(data) {};"
            + "    if (message.callbackId) {"
            + "      var callbackId = message.callbackId;"
            + "      respond = function(data) { queue({responseId: callbackId, responseData: data}); };"
            + "    }"
            + "    var handler = handlers[message.handlerName] || bridge._messageHandler;"
            + "    if (handler) { handler(message.data, respond); }"
            + "  }"
            + "};"
            + "window.WebViewJavascriptBridge = bridge;"
            + "var ready = document.createEvent('Events');"
            + "ready.initEvent('WebViewJavascriptBridgeReady');"
            + "ready.bridge = bridge;"
            + "document.dispatchEvent(ready);"
            + "})();";
}
