/*
 * Draws a large OBJ-based entity as a three-level part hierarchy, posed from a JSON animation
 * while the entity's attack tick is positive. m_7392_ loads the model and the pivot config, sets
 * the facing, then nests renderPartRecursive calls so that susanoo_001 contains susanoo_002, which
 * contains susanoo. Each call places itself relative to its parent's pivot and applies the
 * animation. It then runs its children inside that frame before drawing its own mesh.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.animation.AnimationDefinition;
import com.welbevo.shukakureborn.client.animation.AnimationManager;
import com.welbevo.shukakureborn.client.model.ModelConfig;
import com.welbevo.shukakureborn.common.entity.EntityAnimTest;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class SusanooRenderer extends EntityRenderer<EntityAnimTest> {

	private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/entity/susanoo.obj");
	private static final ResourceLocation CONFIG = new ResourceLocation("shukakureborn", "models/entity/susanoo_structure.json");
	private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/entity/susanoo.png");
	private static final ResourceLocation ANIM_SLASH = new ResourceLocation("shukakureborn", "obj_animations/susanoo_slash.json");

	public SusanooRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.f_114477_ = 1.0f;
	}

	@Override
	public ResourceLocation m_5478_(EntityAnimTest entity) {
		return TEX;
	}

	@Override
	public void m_7392_(EntityAnimTest entity, float entityYaw, float pt, PoseStack ps, MultiBufferSource buffer, int light) {
		// Model and config are looked up on every frame; if either is missing, or the model has no
		// parts, nothing is drawn and the parent render call is skipped.
		SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
		ModelConfig config = ModelConfig.get(CONFIG);

		if (model == null || model.parts.isEmpty() || config == null)
			return;

		ps.m_85836_();
		// Доп. поворот если нужно (например, если модель изначально смотрит не туда,
		// но обычно анимация управляет всем)
		ps.m_252781_(Axis.f_252436_.m_252977_(-90f - entityYaw));

		VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEX));

		AnimationDefinition anim = null;
		float time = 0;

		// Если идет атака, получаем данные анимации
		int tick = entity.getAnimTick();
		// A tick of zero or less leaves anim null and time 0, so every part takes its rest pose;
		// otherwise time is the tick plus the partial tick, so tick 4 at pt 0.25 gives 4.25.
		if (tick > 0) {
			anim = AnimationManager.get(ANIM_SLASH);
			time = tick + pt;
		}

		final AnimationDefinition finalAnim = anim;
		final float finalTime = time;
		Vector3f worldZero = new Vector3f(0, 0, 0);

		// Each level passes its parent's pivot as parentPivot, so the offsets chain: the body
		// moves from the origin to its pivot, and each deeper level moves only the difference,
		// leaving its total offset equal to its own pivot before any rotation.
		renderPartRecursive(ps, vc, light, model, config, finalAnim, finalTime, "susanoo_001", worldZero, () -> {
			Vector3f bodyPivot = config.getPivot("susanoo_001");
			renderPartRecursive(ps, vc, light, model, config, finalAnim, finalTime, "susanoo_002", bodyPivot, () -> {
				Vector3f shoulderPivot = config.getPivot("susanoo_002");
				renderPartRecursive(ps, vc, light, model, config, finalAnim, finalTime, "susanoo", shoulderPivot, null);
			});
		});

		ps.m_85849_();
		super.m_7392_(entity, entityYaw, pt, ps, buffer, light);
	}

	/**
	 * The frame opened here lasts through the children and this part's mesh, so any animation
	 * applied here also turns every nested part.
	 */
	private void renderPartRecursive(PoseStack ps, VertexConsumer vc, int light, SimpleObjLoader.Model model, ModelConfig config, AnimationDefinition anim, float time, String partName, Vector3f parentPivot, Runnable children) {
		ps.m_85836_();

		Vector3f myPivot = config.getPivot(partName);

		// 2. Двигаемся к центру вращения детали
		float offsetX = myPivot.x - parentPivot.x;
		// With a body pivot of (0, 1, 0) and a shoulder pivot of (0, 2, 0.5), the shoulder's
		// offset is (0, 1, 0.5).
		float offsetY = myPivot.y - parentPivot.y;
		float offsetZ = myPivot.z - parentPivot.z;
		ps.m_252880_(offsetX, offsetY, offsetZ);

		// 3. Применяем Анимацию
		if (anim != null) {
			Vector3f rawRot = anim.getInterpolated(partName, time, false);
			Vector3f rawPos = anim.getInterpolated(partName, time, true);

			// Переставляем оси анимации в оси модели
			float rotX = rawRot.y;
			// rawRot.y becomes rotX, rawRot.z becomes rotY and rawRot.x becomes rotZ, and the
			// turns are applied in the order rotZ, rotY, rotX.
			float rotY = rawRot.z;
			float rotZ = rawRot.x;

			ps.m_252781_(Axis.f_252403_.m_252977_(rotZ));
			ps.m_252781_(Axis.f_252436_.m_252977_(rotY));
			ps.m_252781_(Axis.f_252529_.m_252977_(rotX));

			// Position comes after the rotations and is remapped as x kept, z into the second slot
			// and y negated into the third, so (1, 2, 3) moves by (1, 3, -2).
			float posX = rawPos.x;
			float posY = rawPos.z;
			float posZ = -rawPos.y;
			ps.m_252880_(posX, posY, posZ);
		}

		// 4. Рендерим детей в текущей системе координат
		if (children != null) {
			// Children run before the -myPivot shift, so they start from this part's pivot frame,
			// which is the frame their own parentPivot offset assumes.
			children.run();
		}

		// 5. Возвращаем геометрию обратно (в центр вращения)
		ps.m_252880_(-myPivot.x, -myPivot.y, -myPivot.z);

		// 6. Рендерим меш детали
		ObjRenderUtil.renderPart(model, ps, vc, light, OverlayTexture.f_118083_, partName);

		ps.m_85849_();
	}
}
