package com.AlraRio.conn;

import com.AlraRio.utils.ByteUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public final class TcpConnector {

    public static String writeToPrinter(String printerIp, byte[] data) {
        return write(printerIp, data);
    }

    public static String readFromPrinter(String printerIp, byte[] data, Integer port, String targetIp) {
        if (port == null) {
            return "1027|端口为空";
        }

        try (ServerSocket serverSocket = new ServerSocket(port)) {
            if (targetIp == null || targetIp.isEmpty()) {
                targetIp = "127.0.0.1";
            }
            String nb = "NB" + port + "," + targetIp + ",1" + "\r\n";
            data = ByteUtils.BytesMerge(nb.getBytes(StandardCharsets.UTF_8), data);
            String result = writeToPrinter(printerIp, data);
            // 写入失败时直接返回错误信息，不再等待打印机回连
            if (result.contains("|")) {
                return result;
            }
            return read(serverSocket);
        } catch (Exception e) {
            throw new ConnectException(e.getMessage());
        }
    }


    public static String getPrinterStatus(String ip) {
        byte[] data = "PS\r\n".getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket(ip, 59100)) {
            OutputStream os = socket.getOutputStream();
            try {
                os.write(data);
                os.flush();
            } catch (IOException e) {
                return "1024|写入数据失败 => " + e.getMessage();
            }

            Thread.sleep(200);

            try {
                InputStream is = socket.getInputStream();
                byte[] receiveData = new byte[1];
                int i = is.read(receiveData);
                if (i > 0) {
                    return codeMessage(receiveData[0]);
                }
            } catch (IOException e) {
                return "1025|读取失败 => " + e.getMessage();
            }
            return "1028|获取打印机状态异常";
        } catch (UnknownHostException e) {
            return "1020|IP地址不存在 => " + e.getMessage();
        } catch (IOException e) {
            return "1021|客户端创建失败 => " + e.getMessage();
        } catch (SecurityException e) {
            return "1022|安全管理器及其CheckConnect方法存在 => " + e.getMessage();
        } catch (IllegalArgumentException e) {
            return "1023|端口参数超出指定范围1-65535 => " + e.getMessage();
        } catch (InterruptedException e) {
            return "2000|IOException => " + e.getMessage();
        }
    }

    private static String read(ServerSocket serverSocket) {
        try {
            // The printer may never connect back, so accept gives up after 10 s.
            serverSocket.setSoTimeout(10000);
            Socket socket = serverSocket.accept();
            InputStream inputStream = socket.getInputStream();
            DataInputStream dataInputStream = new DataInputStream(inputStream);

            byte[] buffer = new byte[1024];
            int bytesRead;
            StringBuilder stringBuilder = new StringBuilder();
            String data;

            try (socket) {
                while ((bytesRead = dataInputStream.read(buffer)) != -1) {
                    data = new String(buffer, 0, bytesRead).replace("\r", "").replace("\n", "");
                    stringBuilder.append(data);

                    if (data.endsWith("$") || data.endsWith("\u0003") || data.endsWith("@")) {
                        break;
                    }
                }
                dataInputStream.close();
                inputStream.close();
                return stringBuilder.toString();
            } catch (IOException e) {
                return "1025|读取失败 => " + e.getMessage();
            }
        } catch (UnknownHostException e) {
            return "1020|IP地址不存在 => " + e.getMessage();
        } catch (IOException e) {
            return "1021|客户端创建失败 => " + e.getMessage();
        } catch (SecurityException e) {
            return "1022|安全管理器及其确认连接方法存在 => " + e.getMessage();
        } catch (IllegalArgumentException e) {
            return "1023|端口参数超出指定范围1-65535 => " + e.getMessage();
        }

    }

    private static String write(String printerIp, byte[] data) {
        try (Socket socket = new Socket(printerIp, 9100)) {
            OutputStream os = socket.getOutputStream();
            try {
                os.write(data);
                os.flush();
                socket.shutdownOutput();
            } catch (IOException e) {
                return "1024|写入数据失败 => " + e.getMessage();
            }
            return "0";
        } catch (UnknownHostException e) {
            return "1020|IP地址不存在 => " + e.getMessage();
        } catch (IOException e) {
            return "1021|客户端创建失败 => " + e.getMessage();
        } catch (SecurityException e) {
            return "1022|安全管理器及其CheckConnect方法存在 => " + e.getMessage();
        } catch (IllegalArgumentException e) {
            return "1023|端口参数超出指定范围1-65535 => " + e.getMessage();
        }
    }

    private static String codeMessage(byte code) {
        return switch (code) {
            case 01 -> "2001|语法错误,请重启打印机";
            case 00, 0x30 -> "0";
            case 0x60 -> "2096|剥纸器正在等待取走标签";
            case 0x78 -> "2120|升级完成";
            case 0x6E -> "2110|Flash写入出错";
            case 0x51 -> "2081|主板硬件故障,请联系售后维修";
            case 0x59 -> "2089|标签纸用完了,请安装新标签";
            case 0x52 -> "2082|打印机的碳带探测异常,请检查碳带安装";
            case 0x53 -> "2083|打印机的标签探测异常,请检查标签安装,更换不同大小标签后均需要校准";
            case 0x58 -> "2088|打印机现在是暂停状态,按一下打印机的[暂停]按钮将会恢复正常";
            case 0x56 -> "2086|打印机的切刀检测异常，请检查是否启用了切刀功能";
            case 0x6f -> "2111|升级失败";
            case 0x04 -> "2004|正在打印";
            case 0x5A -> "2090|RFID标签读写错误";
            case 0x5B, 0x5C -> "2091|RFID标签信号校准错误";
            default -> "2000|未知错误,打印机返回码 => " + code;
        };
    }
}
