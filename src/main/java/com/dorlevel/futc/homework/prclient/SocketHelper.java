package com.dorlevel.futc.homework.prclient;

/**
 * 课上模式的屏幕收发：建立并启动上传学生屏幕的线程和守候教师推屏的线程（各一个），
 * 登记在 Command 里供各界面使用。
 */
public class SocketHelper {

    public SocketHelper() {
        Command.sSocketHelper = this;
        if (Command.sThread_UpImage == null) {
            Command.sThread_UpImage = new Thread_UpImage();
            Command.sThread_UpImage.start();
        }
        if (Command.sThread_DownImage == null) {
            Command.sThread_DownImage = new Thread_DownImage();
            Command.sThread_DownImage.start();
        } else {
            // LoginA's onResume closes the push port: listen again for this in-class login
            new com.dorlevel.futc.homework.socket.TuringServer().setRun(true);
        }
    }
}
