package com.synevik.library.session;

import com.synevik.library.model.Chat;
import com.synevik.library.model.Device;
import com.synevik.library.model.User;

/**
 * State of one chat install: the registered device, its chat and user, the push token and flag,
 * the clock shift against the server and the init state.
 */
public interface Session {

    Device getDevice();

    void setDevice(Device device);

    Chat getChat();

    void setChat(Chat chat);

    User getUser();

    void setUser(User user);

    String getPushToken();

    void setPushToken(String token);

    boolean isPushEnabled();

    void setPushEnabled(boolean enabled);

    long getTimeShift();

    void setTimeShift(long shift);

    int getProductId();

    void setProductId(int productId);

    boolean isInitialized();

    void setInitialized(boolean initialized);

    boolean isFinished();
}
