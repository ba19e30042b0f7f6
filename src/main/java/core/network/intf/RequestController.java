/*
 * Something that owns requests and is told when its context pauses.
 */
package core.network.intf;

/**
 * 发起请求的页面或服务
 */
public interface RequestController {
    void onContextPause();
}
