/*
 * Drives a countdown display that refreshes about every 100 ms. Each tick splits the remaining
 * time into minutes, seconds and hundredths and writes each two-digit value across a pair of
 * TextViews, one digit per view. The views are handed in at construction and may be null: a null
 * first view of a pair skips that pair, and a null second view puts the whole two-character string
 * in the first. Hours are computed only so they can be subtracted out. onFinish is empty, so the
 * views keep whatever the last tick wrote.
 */
package app.dialog;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 对CountDownTimer进行重写
 */
public class CountdownDisplayTimer extends CountDownTimer {
    public TextView minuteTens;
    public TextView minuteOnes;
    public TextView secondTens;
    public TextView secondOnes;
    public TextView hundredthTens;
    public TextView hundredthOnes;
    /**
     * Millisecond divisors for the time split; msPerHour is 3,600,000, which fits in an int.
     */
    public int msPerSecond = 1000;
    public int msPerMinute = msPerSecond * 60;
    public int msPerHour = msPerMinute * 60;

    public CountdownDisplayTimer(long millisInFuture, TextView minuteTens, TextView minuteOnes,
                                 TextView secondTens, TextView secondOnes, TextView hundredthTens, TextView hundredthOnes) {
        // Ticks every 100 ms, so the hundredths views change roughly once per tenth of a second.
        super(millisInFuture, 100);
        this.minuteTens = minuteTens;
        this.minuteOnes = minuteOnes;
        this.secondTens = secondTens;
        this.secondOnes = secondOnes;
        this.hundredthTens = hundredthTens;
        this.hundredthOnes = hundredthOnes;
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
        // Hours are not shown, so 3,725,430 ms displays as 02 05 43.
        String minuteStr = formatTwoDigits(m);
        String secondStr = formatTwoDigits(s);
        String millisStr = String.valueOf(ms);
        String hundredthsStr;
        // A remainder of 430 ms becomes "43" by dropping its last digit; any remainder under 100
        // ms shows "00".
        if (ms >= 100) {
            hundredthsStr = millisStr.substring(0, millisStr.length() - 1);
        } else {
            hundredthsStr = "00";
        }
        // the first pair of views shows minutes, the second seconds, the third hundredths
        if (minuteTens != null && minuteOnes != null && minuteStr.length() == 2) {
            minuteTens.setText(minuteStr.substring(0, 1));
            minuteOnes.setText(minuteStr.substring(1, 2));
        } else if (minuteTens != null) {
            minuteTens.setText(minuteStr);
        }
        if (secondTens != null && secondOnes != null && secondStr.length() == 2) {
            secondTens.setText(secondStr.substring(0, 1));
            secondOnes.setText(secondStr.substring(1, 2));
        } else if (secondTens != null) {
            secondTens.setText(secondStr);
        }
        if (hundredthTens != null && hundredthOnes != null && hundredthsStr.length() == 2) {
            hundredthTens.setText(hundredthsStr.substring(0, 1));
            hundredthOnes.setText(hundredthsStr.substring(1, 2));
        } else if (hundredthTens != null) {
            hundredthTens.setText(hundredthsStr);
        }
    }

    @Override
    public void onFinish() {
    }

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", and 42 stays "42".
     */
    public final String formatTwoDigits(long digits) {
        //>= 10 直接输出; < 10 补0输出
        return digits >= 10 ? digits + "" : "0" + digits;
    }
}
