package app.dialog;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 对CountDownTimer进行重写
 */
public class CountdownDisplayTimer extends CountDownTimer {
    public TextView hourTens;
    public TextView hourOnes;
    public TextView minuteTens;
    public TextView minuteOnes;
    public TextView secondTens;
    public TextView secondOnes;
    /**
     * The hour value is 3,600,000 ms, which fits in an int.
     */
    public int msPerSecond = 1000;
    public int msPerMinute = msPerSecond * 60;
    public int msPerHour = msPerMinute * 60;

    public CountdownDisplayTimer(long millisInFuture, TextView hourTens, TextView hourOnes,
                                 TextView minuteTens, TextView minuteOnes, TextView secondTens, TextView secondOnes) {
        // Ticks come every 100 ms, so the hundredths display moves in steps of about ten.
        super(millisInFuture, 100);
        this.hourTens = hourTens;
        this.hourOnes = hourOnes;
        this.minuteTens = minuteTens;
        this.minuteOnes = minuteOnes;
        this.secondTens = secondTens;
        this.secondOnes = secondOnes;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //除以msPerHour，就是每小时的倒计时
        long h = (millisUntilFinished / msPerHour);
        //于每分钟的毫秒数，就是每分钟的倒计时
        long m = (millisUntilFinished - h * msPerHour) / msPerMinute;
        //于每秒的毫秒数，就是每秒的倒计时
        long s = (millisUntilFinished - h * msPerHour - m * msPerMinute) / msPerSecond;
        //毫秒剩余数 减去高位的 h m s  剩余不够1s的毫秒数
        long ms = millisUntilFinished - (h * msPerHour) - m * msPerMinute - s * msPerSecond;
        // Hours are formatted but not shown, so 3,725,430 ms displays as 02 05 43.
        formatTwoDigits(h);
        String minuteStr = formatTwoDigits(m);
        String secondStr = formatTwoDigits(s);
        String decisSecondStr = String.valueOf(ms);
        String centisSecondStr;
        // Dropping the last digit turns milliseconds into hundredths, for example 430 becomes
        // "43". Below 100 ms the display shows "00".
        if (ms >= 100) {
            centisSecondStr = decisSecondStr.substring(0, decisSecondStr.length() - 1);
        } else {
            centisSecondStr = "00";
        }
        // the first pair of views shows minutes, the second seconds, the third hundredths
        if (hourTens != null && hourOnes != null && minuteStr.length() == 2) {
            hourTens.setText(minuteStr.substring(0, 1));
            hourOnes.setText(minuteStr.substring(1, 2));
        } else if (hourTens != null) {
            hourTens.setText(minuteStr);
        }
        if (minuteTens != null && minuteOnes != null && secondStr.length() == 2) {
            minuteTens.setText(secondStr.substring(0, 1));
            minuteOnes.setText(secondStr.substring(1, 2));
        } else if (minuteTens != null) {
            minuteTens.setText(secondStr);
        }
        if (secondTens != null && secondOnes != null && centisSecondStr.length() == 2) {
            secondTens.setText(centisSecondStr.substring(0, 1));
            secondOnes.setText(centisSecondStr.substring(1, 2));
        } else if (secondTens != null) {
            secondTens.setText(centisSecondStr);
        }
    }

    @Override
    public void onFinish() {
    }

    /**
     * Single digits get a leading zero, so 5 becomes "05". Values of 10 or more are unchanged.
     */
    public final String formatTwoDigits(long digits) {
        //>= 10 直接输出; < 10 补0输出
        return digits >= 10 ? digits + "" : "0" + digits;
    }
}
