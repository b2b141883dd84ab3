package com.welbevo.shukakureborn.client.gui.training;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.client.camera.CinematicCameraManager;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.TrainingPlayAnimC2S;
import com.welbevo.shukakureborn.common.network.TrainingResultC2S;
import com.welbevo.shukakureborn.common.network.TrainingStopAnimC2S;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public class TrainingScreen extends Screen {

    private final StatType stat;
    private final Random rng = new Random();

    // layout
    private int gaugeX, gaugeY, gaugeW, gaugeH;

    // input
    private boolean holdingAction = false; // LMB или ПРОБЕЛ

    // ── игровые параметры (часть из них задаётся заново в init) ─
    private float zoneCenter       = 0.50f;
    private float zoneHeight       = 0.18f;
    private float zoneVel          = 0.00f;
    // Цель (рыбка)
    private float targetPos        = 0.25f; // 0..1
    private float targetVel        = 0.00f;
    private float desiredPos       = 0.50f; // желаемая позиция по шуму
    // Параметры слежения цели
    private float omega          = 3.2f;   // собственная частота слежения
    private float zeta           = 0.92f;  // демпфирование
    private float targetMaxSpeed = 0.85f;
    // Тайминги и шумы
    private float timeSec = 0f;
    private float noiseFreq1, noiseFreq2, noiseFreq3;
    private float noisePhase1, noisePhase2, noisePhase3;
    private float noiseAmp1 = 0.55f;
    private float noiseAmp2 = 0.35f;
    private float noiseAmp3 = 0.22f;
    // Маркировочные «всплески» активности рыбки
    private float waveTimer = 0f;
    private float waveAmp   = 1.0f; // усиление шума "в зуб"

    // success
    private float success = 0f;        // 0..1
    private boolean finished = false;
    private boolean successResult = false;
    private float finishTimer = 0f;
    private long lastNs = -1L;
    private boolean started = false;

    // ── физика и баланс ───────────────────────────────────
    private float zoneRiseAccel    = 2.7f; // ускорение вверх (ЛКМ или пробел держим)
    private float zoneFallAccel    = 2.05f;// ускорение вниз (ничего не нажато) — МЕНЬШЕ, чем подъём
    private float zoneMaxVel       = 1.15f;
    private float successGainPerSec= 0.26f;
    private float successLossPerSec= 0.75f; // вне зоны прогресс убывает

    private float fishHalfSize     = 0.07f; // половина высоты рыбки в долях высоты полосы

    public TrainingScreen(StatType stat) {
        super(Component.m_237113_("Тренировка: " + stat.name()));
        this.stat = stat;
    }

    @Override
    protected void m_7856_() {
        boolean firstInit = !started;
        started = true;
        if (firstInit) {
            CinematicCameraManager.beginToFront(18f);
            NetworkHandler.sendServer(new TrainingPlayAnimC2S(stat));
        }

        int h = Math.min(260, (int)(this.f_96544_ * 0.58f));
        this.gaugeW = 48;               // шире узкой полоски вида
        this.gaugeH = h;
        // Прямоугольник смещён влево от центра экрана
        this.gaugeX = (int)(this.f_96543_ * 0.5f) - (int)(this.f_96543_ * 0.21f);
        this.gaugeY = (this.f_96544_ - h) / 2;

        if (!firstInit) return;

        // базовая инициализация
        noiseFreq1 = 0.18f + rng.nextFloat()*0.14f;
        noiseFreq2 = 0.33f + rng.nextFloat()*0.22f;
        noiseFreq3 = 0.56f + rng.nextFloat()*0.32f;
        noisePhase1 = rng.nextFloat() * 6.2831853f;
        noisePhase2 = rng.nextFloat() * 6.2831853f;
        noisePhase3 = rng.nextFloat() * 6.2831853f;
        targetPos = 0.2f + rng.nextFloat()*0.6f;
        targetVel = 0f;
        desiredPos = 0.5f;
        waveTimer = 1.5f + rng.nextFloat()*1.8f;
        waveAmp = 1.0f;

        holdingAction = false;
        finished = false; success = 0f; finishTimer = 0f; lastNs = -1L; timeSec = 0f;
    }

    /* ====================== INPUT ====================== */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) { // ЛКМ держим
            holdingAction = true;
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (button == 0) {
            holdingAction = false;
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_SPACE) { holdingAction = true; return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_SPACE) { holdingAction = false; return true; }
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    /* ====================== ЛОГИКА ====================== */

    private float smoothNoise(float t) {
        float s = noiseAmp1 * (float)Math.sin(6.283185307179586 * noiseFreq1 * t + noisePhase1)
                + noiseAmp2 * (float)Math.sin(6.283185307179586 * noiseFreq2 * t + noisePhase2)
                + noiseAmp3 * (float)Math.sin(6.283185307179586 * noiseFreq3 * t + noisePhase3);
        s += 0.12f * s*s*s; // слегка заострить пики
        return s * waveAmp;  // применяем усиление «в зуб» на коротких отрезках
    }

    private void update(float dt) {
        if (dt <= 0f) return;
        if (finished) {
            finishTimer -= dt;
            if (finishTimer <= 0f) this.m_7379_();
            return;
        }

        // Помимо событий нажатия смотрим реальное состояние левой кнопки мыши
        // и клавиши атаки.
        boolean polled = Minecraft.m_91087_().f_91067_.m_91560_()
                || Minecraft.m_91087_().f_91066_.f_92089_.m_90857_();
        boolean pressed = holdingAction || polled;

        // == рыбка: плавное движение по шуму ==
        timeSec += dt;
        float n = smoothNoise(timeSec);
        // масштабируем шум вокруг середины полосы
        desiredPos = 0.5f + n * 0.45f;
        desiredPos = Mth.m_14036_(desiredPos, 0.06f, 0.94f);

        // обновляем таймер всплеска и маркировочное усиление «в зуб»
        waveTimer -= dt;
        if (waveTimer <= 0f) {
            waveTimer = 1.8f + rng.nextFloat()*2.2f; // новый всплеск через 1.8..4с
            // маленькая случайная амплитуда всплеска
            float targetAmp = 1.0f + rng.nextFloat()*0.35f;
            // сгладим вход амплитуды, чтобы не было щелчка
            waveAmp = 0.82f * waveAmp + 0.18f * targetAmp;
        } else {
            // плавно возвращаем к базе
            waveAmp = 0.94f * waveAmp + 0.06f;
        }

        // == зона: ЛКМ или пробел — вверх, иначе падаем медленнее ==
    float a = pressed ? zoneRiseAccel : -zoneFallAccel;
    zoneVel += a * dt;
    zoneVel = Mth.m_14036_(zoneVel, -zoneMaxVel, zoneMaxVel);
    zoneCenter += zoneVel * dt;

    // аккуратные отскоки от границ с небольшим демпфированием
    float half = zoneHeight * 0.5f;
    if (zoneCenter - half < 0f) {
        zoneCenter = half;
        if (zoneVel < 0f) zoneVel *= -0.35f;
    }
    if (zoneCenter + half > 1f) {
        zoneCenter = 1f - half;
        if (zoneVel > 0f) zoneVel *= -0.35f;
    }

        // == пружинно-демпфированное слежение с ограничением скорости ==
        // spring follow к точке desiredPos
        float acc = -2f * zeta * omega * targetVel - omega*omega * (targetPos - desiredPos);
        targetVel += acc * dt;
        if (targetVel > targetMaxSpeed) targetVel = targetMaxSpeed;
        if (targetVel < -targetMaxSpeed) targetVel = -targetMaxSpeed;
        // маленькая «воздушная» вязкость, чтобы убрать дрожание
        targetVel *= (float)Math.pow(0.995f, dt * 60.0f);
        targetPos += targetVel * dt;

        // отражение от стен, с потерей энергии
        if (targetPos < 0f) { targetPos = 0f; targetVel *= -0.6f; }
        if (targetPos > 1f) { targetPos = 1f; targetVel *= -0.6f; }

        // == прогресс ==
        // границы рыбки и зоны по вертикали
        float fish0 = targetPos - fishHalfSize;
        float fish1 = targetPos + fishHalfSize;
        float z0 = zoneCenter - half;
        float z1 = zoneCenter + half;

        boolean inside = !(fish1 < z0 || fish0 > z1);
        if (inside) success += successGainPerSec * dt;
        else        success -= successLossPerSec * dt;
        success = Mth.m_14036_(success, 0f, 1f);

        if (success >= 1f) finish(true);
    }

    private void finish(boolean ok) {
        if (finished) return;
        finished = true;
        successResult = ok;
        finishTimer = 1.0f; // ~1с показываем и закрываем
        NetworkHandler.sendServer(new TrainingResultC2S(stat, ok));
    }

    /* ====================== РЕНДЕР ====================== */

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // deltaTime
        long now = System.nanoTime();
        if (lastNs < 0) lastNs = now;
        float dt = (now - lastNs) / 1_000_000_000f;
        lastNs = now;
        dt = Mth.m_14036_(dt, 0f, 0.05f); // ограничим, чтобы не «прыгало» при лагах

        update(dt);

        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_/2, 18, 0xFFFFFF);

        // ===== Полоска: зона + рыбка
        PoseStack pose = g.m_280168_(); pose.m_85836_();
        int x = gaugeX, y = gaugeY, w = gaugeW, h = gaugeH;

        // рамка
        g.m_280509_(x-2, y-2, x+w+2, y+h+2, 0xFF2B2B2B);
        g.m_280509_(x, y, x+w, y+h, 0xFF0F0F10);

        // зона (0..1 → пиксели)
        int zoneY0 = y + (int)((1f - (zoneCenter + zoneHeight*0.5f)) * h);
        int zoneY1 = y + (int)((1f - (zoneCenter - zoneHeight*0.5f)) * h);
        // широкая зона с отступом по полосе, зелёная полупрозрачная
        g.m_280509_(x+2, zoneY0, x+w-2, zoneY1, 0x8032C850);
        // тонкие «скобочки» вокруг зоны для читаемости
        g.m_280509_(x+2, zoneY0, x+w-2, zoneY0+2, 0xFF46C07A);
        g.m_280509_(x+2, zoneY1-2, x+w-2, zoneY1, 0xFF46C07A);

        // рыбка — ширина почти на всю ширину нитки (w-12)
        int fishH = Math.max(6, Math.round(h * (fishHalfSize*2f)));
        int fishY = y + Math.round((1f - targetPos) * h) - fishH/2;
        g.m_280509_(x+6, fishY, x+w-6, fishY + fishH, 0xFFEBCB59);
        g.m_280509_(x+6, fishY, x+w-6, fishY+2, 0xFFF0D77A);
        g.m_280509_(x+6, fishY+fishH-2, x+w-6, fishY+fishH, 0xFFCEB54D);

        // ===== Шкала прогресса снизу (широкая)
        int barW = Math.max(120, w*3); // заметно шире узкой полоски
        int barH = 10;
        int bx = (this.f_96543_ - barW)/2;
        int by = y + h + 14;

        // рамка
        g.m_280509_(bx-2, by-2, bx+barW+2, by+barH+2, 0xFF2B2B2B);
        g.m_280509_(bx, by, bx+barW, by+barH, 0xFF0F0F10);

        // заливка
        int fillW = Math.round(barW * success);
        g.m_280509_(bx, by, bx+fillW, by+barH, 0xFF46A0E0);

        // подпись
        g.m_280137_(this.f_96547_,
                Component.m_237113_("ЛКМ или ПРОБЕЛ — поднимать зону. Удерживай цель внутри!").getString(),
                this.f_96543_/2, by + barH + 6, 0xA0A0A0);

        if (finished) {
            int col = successResult ? 0xFF46C07A : 0xFFC04946;
            String msg = successResult ? "Успех! +1 к " + statName(stat) : "Провал. Попробуй ещё.";
            g.m_280137_(this.f_96547_, msg, this.f_96543_/2, by + barH + 22, col);
        }

        pose.m_85849_();
        super.m_88315_(g, mx, my, pt);
    }

    private static String statName(StatType t) {
        return switch (t) {
            case STRENGTH   -> "Сила";
            case ENDURANCE  -> "Выносливость";
            case SPEED      -> "Скорость";
            case INTELLECT  -> "Интеллект";
        };
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() {
        CinematicCameraManager.beginReturn();
        NetworkHandler.sendServer(new TrainingStopAnimC2S());
        super.m_7379_();
    }
}
