package com.evnolin.plancentralpub.socket;

import android.content.Context;

import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

/**
 * The one socket.io connection to GlobalConfig.URL_SOCKET that the chat screens share. It is
 * created unconnected; screens add their listeners and then call connect(), and may connect it
 * again after closing it.
 */
public class SocketSingleton {

    private static SocketSingleton instance;

    private final Socket socket;

    private SocketSingleton() {
        try {
            socket = IO.socket(GlobalConfig.URL_SOCKET);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The context is not kept: the socket does not need one.
     */
    public static synchronized SocketSingleton get(Context context) {
        if (instance == null) {
            instance = new SocketSingleton();
        }
        return instance;
    }

    public Socket getSocket() {
        return socket;
    }
}
